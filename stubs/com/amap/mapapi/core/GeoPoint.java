// Stand-in for the AMap map SDK's GeoPoint (the SDK can't be had here).
package com.amap.mapapi.core;

/**
 * A point in integer microdegrees (30.5 degrees = 30500000).
 */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
