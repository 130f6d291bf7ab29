// Stand-in for the Baidu map SDK's MKPoiInfo (the SDK can't be had here).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A place found by a search.
 */
public class MKPoiInfo {
	public GeoPoint pt;
	public String name;
	public String address;
}
