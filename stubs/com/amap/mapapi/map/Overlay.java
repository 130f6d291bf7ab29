// Stand-in for the AMap map SDK's Overlay (the SDK can't be had here).
package com.amap.mapapi.map;

import android.graphics.Canvas;

import com.amap.mapapi.core.GeoPoint;

/**
 * A layer of a MapView: drawn over the map in list order, offered taps from the top one down.
 */
public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** True when the tap is taken. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
