// Stand-in for the Baidu map SDK's MKAddrInfo (the SDK can't be had here).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * The answer of a geocode: the point and the address.
 */
public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
}
