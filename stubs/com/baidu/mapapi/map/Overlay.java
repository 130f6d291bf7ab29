// Stand-in for the Baidu map SDK's Overlay (the SDK can't be had here).
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A layer of a MapView: drawn over the map in list order, offered taps from the top one down.
 */
public class Overlay {
	void draw(Canvas canvas, MapView mapView) {
	}

	/** True when the tap is taken. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
