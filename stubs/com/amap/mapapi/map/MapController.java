// Stand-in for the AMap map SDK's MapController (the SDK can't be had here).
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

/**
 * Sets the centre and zoom of its MapView (at once, without animation).
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
		mapView.postInvalidate();
	}

	public void setZoom(int zoom) {
		mapView.zoom = zoom;
		mapView.requestLayout();
		mapView.postInvalidate();
	}
}
