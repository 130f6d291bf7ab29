// Stand-in for the Baidu map SDK's GraphicsOverlay (the SDK can't be had here).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

/**
 * A layer of lines (Graphics), drawn in the order they were set.
 */
public class GraphicsOverlay extends Overlay {
	private final ArrayList<Graphic> graphics = new ArrayList<Graphic>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicsOverlay(MapView mapView) {
		paint.setStyle(Paint.Style.STROKE);
	}

	/** Adds g and returns its id. */
	public long setData(Graphic g) {
		graphics.add(g);
		return g.getID();
	}

	public void removeGraphic(long id) {
		for (int i = graphics.size() - 1; i >= 0; i--) {
			if (graphics.get(i).getID() == id) {
				graphics.remove(i);
			}
		}
	}

	public void removeAll() {
		graphics.clear();
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Graphic g : graphics) {
			Symbol.Color c = g.symbol.lineColor;
			paint.setARGB(c.alpha, c.red, c.green, c.blue);
			paint.setStrokeWidth(g.symbol.lineWidth);
			Path path = new Path();
			for (int i = 0; i < g.geometry.points.length; i++) {
				Point p = mapView.toPixels(g.geometry.points[i]);
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			canvas.drawPath(path, paint);
		}
	}
}
