// Stand-in for the AMap map SDK's PoiItem (the SDK can't be had here).
package com.amap.mapapi.core;

/**
 * A place found by a search: its point and type.
 */
public class PoiItem {
	private final GeoPoint point;
	private final String typeDes;

	PoiItem(GeoPoint point, String typeDes) {
		this.point = point;
		this.typeDes = typeDes;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTypeDes() {
		return typeDes;
	}
}
