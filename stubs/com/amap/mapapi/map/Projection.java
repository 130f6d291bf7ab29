// Stand-in for the AMap map SDK's Projection (the SDK can't be had here).
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

/**
 * Map points to pixels of the MapView and back (Web Mercator, 256 px tiles, around the centre).
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double world() {
		return 256 * Math.pow(2, mapView.zoom);
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1e6 + 180) / 360 * world();
	}

	private double worldY(GeoPoint p) {
		double s = Math.sin(Math.toRadians(p.getLatitudeE6() / 1e6));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world();
	}

	/** Writes the pixel of p into out (a new Point when null) and returns it. */
	public Point toPixels(GeoPoint p, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(worldX(p) - worldX(mapView.center) + mapView.getWidth() / 2);
		out.y = (int) Math.round(worldY(p) - worldY(mapView.center) + mapView.getHeight() / 2);
		return out;
	}

	GeoPoint fromPixels(int x, int y) {
		double wx = worldX(mapView.center) + x - mapView.getWidth() / 2;
		double wy = worldY(mapView.center) + y - mapView.getHeight() / 2;
		double lon = wx / world() * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world()))));
		return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
	}
}
