// Stand-in for the AMap map SDK's OverlayItem (the SDK can't be had here).
package com.amap.mapapi.core;

import android.graphics.drawable.Drawable;

/**
 * One mark: a point and its own marker (null = the overlay's default).
 */
public class OverlayItem {
	private final GeoPoint point;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** The own marker, or null. */
	public Drawable getMarker() {
		return marker;
	}
}
