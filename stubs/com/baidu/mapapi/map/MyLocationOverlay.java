// Stand-in for the Baidu map SDK's MyLocationOverlay (the SDK can't be had here).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Draws the own position as a dot while it has one (LocationData at 0, 0 counts as none).
 */
public class MyLocationOverlay extends Overlay {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
		paint.setColor(0xFF2F7BEF);
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data != null && (data.latitude != 0 || data.longitude != 0)) {
			Point p = mapView.toPixels(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)));
			canvas.drawCircle(p.x, p.y, 6 * mapView.getResources().getDisplayMetrics().density, paint);
		}
	}
}
