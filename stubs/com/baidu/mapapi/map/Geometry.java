// Stand-in for the Baidu map SDK's Geometry (the SDK can't be had here).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A polyline through points.
 */
public class Geometry {
	GeoPoint[] points = new GeoPoint[0];

	public void setPolyLine(GeoPoint[] points) {
		this.points = points;
	}
}
