// Stand-in for the AMap map SDK's PoiItem (the SDK can't be had here).
package com.amap.mapapi.core;

/**
 * A place found by a search: its point and type. The stand-in's searches find none.
 */
public class PoiItem {
	public GeoPoint getPoint() {
		return null;
	}

	public String getTypeDes() {
		return null;
	}
}
