// Stand-in for the AMap map SDK's ItemizedOverlay (the SDK can't be had here).
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;

import java.util.ArrayList;

/**
 * A layer of marks that the subclass supplies through size() and createItem(i); populate() takes
 * them. Each is drawn with its own marker or the default one, its bounds placed on the mark's
 * point; a tap on a marker goes to onTap(index), the top-most mark first.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the bounds of d so that its bottom centre is at the point, and returns it. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 32;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 32;
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	/** The mark last tapped or chosen. */
	public void setFocus(Item item) {
	}

	private Rect markerRect(Item item, MapView mapView) {
		Drawable d = item.getMarker() != null ? item.getMarker() : defaultMarker;
		if (d.getBounds().isEmpty()) {
			boundCenterBottom(d);
		}
		Rect r = new Rect(d.getBounds());
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		r.offset(p.x, p.y);
		return r;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		for (Item item : items) {
			Drawable d = item.getMarker() != null ? item.getMarker() : defaultMarker;
			Rect r = markerRect(item, mapView);
			Rect own = d.copyBounds();
			d.setBounds(r);
			d.draw(canvas);
			d.setBounds(own);
		}
	}

	/** Called with the index of the tapped mark; true when the tap is taken. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point p = mapView.getProjection().toPixels(point, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (markerRect(items.get(i), mapView).contains(p.x, p.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
