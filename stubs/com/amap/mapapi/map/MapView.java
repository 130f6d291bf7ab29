// Stand-in for the AMap map SDK's MapView (the SDK can't be had here): a plain placeholder map.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows no map tiles: a solid colour with the centre and zoom as text, the overlays drawn over it
 * in list order (Web Mercator projection around the centre), and its child views placed by their
 * LayoutParams. It keeps the centre, zoom, satellite flag and overlays that are set, and
 * passes a tap to the overlays from the top one down.
 */
@SuppressWarnings("deprecation")
public class MapView extends ViewGroup {
	private final MapController controller;
	private final Projection projection;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private boolean satellite;

	public MapView(Context context, String apiKey) {
		super(context);
		controller = new MapController(this);
		projection = new Projection(this);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? 0xFF3A4A3A : 0xFFE8E4D8);
		paint.setColor(satellite ? 0xFFFFFFFF : 0xFF555555);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
		canvas.drawText(center.getLatitudeE6() / 1e6 + ", " + center.getLongitudeE6() / 1e6 + "  zoom " + zoom,
				getWidth() / 2, getHeight() / 2, paint);
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			if (o != null) {
				o.draw(canvas, this, false);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = lp.x;
			int y = lp.y;
			if (lp.byPoint) {
				Point p = projection.toPixels(lp.point != null ? lp.point : center, null);
				x = p.x - w / 2;
				y = p.y - h;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint gp = projection.fromPixels((int) ev.getX(), (int) ev.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				Overlay o = overlays.get(i);
				if (o != null && o.onTap(gp, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0);
	}

	/**
	 * A child placed at a map point (bottom centre on it; the centre of the map when the point is
	 * null) or at x, y in pixels. Being an AbsoluteLayout's LayoutParams too, it also places the
	 * map itself in an AbsoluteLayout at x, y.
	 */
	public static class LayoutParams extends AbsoluteLayout.LayoutParams {
		public GeoPoint point;
		final boolean byPoint;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height, 0, 0);
			this.point = point;
			byPoint = true;
		}

		public LayoutParams(int width, int height, int x, int y, int align) {
			super(width, height, x, y);
			byPoint = false;
		}
	}
}
