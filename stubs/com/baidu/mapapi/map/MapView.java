// Stand-in for the Baidu map SDK's MapView (the SDK can't be had here): a plain placeholder map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows no map tiles: a solid colour with the centre and zoom as text, the overlays drawn over it
 * (marks, lines, the own position) in a Web Mercator projection around the centre, and its child
 * views placed by their LayoutParams. It keeps the centre, zoom, satellite flag and overlays that
 * are set, passes a tap to the overlays from the top one down, and answers getCurrentMap() with a
 * picture of itself.
 */
@SuppressWarnings("deprecation")
public class MapView extends ViewGroup {
	private final MapController controller;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	boolean clickEnabled = true;
	private boolean satellite;
	private MKMapViewListener listener;

	public MapView(Context context) {
		super(context);
		controller = new MapController(this);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/** The picture comes to the listener's onGetCurrentMap on the main thread. */
	public void getCurrentMap() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null && getWidth() > 0 && getHeight() > 0) {
					Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
					draw(new Canvas(bmp));
					listener.onGetCurrentMap(bmp);
				}
			}
		});
	}

	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
		invalidate();
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	// ---- projection (Web Mercator, 256 px tiles)

	private double world() {
		return 256 * Math.pow(2, zoom);
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1e6 + 180) / 360 * world();
	}

	private double worldY(GeoPoint p) {
		double s = Math.sin(Math.toRadians(p.getLatitudeE6() / 1e6));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world();
	}

	Point toPixels(GeoPoint p) {
		return new Point((int) Math.round(worldX(p) - worldX(center) + getWidth() / 2),
				(int) Math.round(worldY(p) - worldY(center) + getHeight() / 2));
	}

	GeoPoint fromPixels(int x, int y) {
		double wx = worldX(center) + x - getWidth() / 2;
		double wy = worldY(center) + y - getHeight() / 2;
		double lon = wx / world() * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world()))));
		return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
	}

	/** Where a marker is drawn: its bottom centre on the point. */
	Rect markerRect(Drawable d, GeoPoint gp) {
		Point p = toPixels(gp);
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 32;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 32;
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	// ---- drawing, layout, taps

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? 0xFF3A4A3A : 0xFFE8E4D8);
		paint.setColor(satellite ? 0xFFFFFFFF : 0xFF555555);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
		canvas.drawText(center.getLatitudeE6() / 1e6 + ", " + center.getLongitudeE6() / 1e6 + "  zoom " + zoom,
				getWidth() / 2, getHeight() / 2, paint);
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this);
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
				Point p = toPixels(lp.point != null ? lp.point : center);
				x = p.x - w / 2;
				y = p.y - h;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && clickEnabled) {
			GeoPoint gp = fromPixels((int) ev.getX(), (int) ev.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(gp, this)) {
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
