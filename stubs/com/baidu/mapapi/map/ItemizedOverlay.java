// Stand-in for the Baidu map SDK's ItemizedOverlay (the SDK can't be had here).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * A layer of marks. Each is drawn with its own marker or the default one, bottom centre on its
 * point; a tap on a marker goes to onTap(index), the top-most mark first.
 */
public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(T item) {
		items.add(item);
	}

	public void removeAll() {
		items.clear();
	}

	private Drawable markerOf(T item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (T item : items) {
			Drawable d = markerOf(item);
			if (d != null) {
				d.setBounds(mapView.markerRect(d, item.getPoint()));
				d.draw(canvas);
			}
		}
	}

	/** Called with the index of the tapped mark; true when the tap is taken. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		android.graphics.Point p = mapView.toPixels(point);
		for (int i = items.size() - 1; i >= 0; i--) {
			Drawable d = markerOf(items.get(i));
			if (d != null && mapView.markerRect(d, items.get(i).getPoint()).contains(p.x, p.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
