package com.welmerex.gaea.client.view.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.ViewGroup;

import com.welmerex.gaea.client.core.event.DrawEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;

/**
 * The surface pages are drawn on. invalidate(InvalidatePageEvent) paints at once, on the calling
 * thread, through the active Window into an off-screen bitmap, which onDraw then shows. The main
 * canvas starts each frame white, the top canvas (fix and dialog layers over native views)
 * transparent.
 */
public class GaeaCanvas extends android.view.View {

	/**
	 * One frame of a page switch: slide offset (moveX/moveY, -1 both for none), zoom (switchScal,
	 * -1 for none), fade (opacity, 0 for none), open or close, target slot.
	 */
	public static class SwitchPageManner {
		public float switchScal = -1;
		public int moveX = -1;
		public int moveY = -1;
		public float opacity;
		public boolean isPageSwitch;
		public boolean isCloseSwitch;
		public boolean isSignature;
		public int target;
		public Rect_ rect = new Rect_();
	}

	private boolean isTopCanvas_;
	private SwitchPageManner switchManner_;
	private Bitmap buffer_;

	public GaeaCanvas(Context context, boolean isTopCanvas) {
		super(context);
		isTopCanvas_ = isTopCanvas;
	}

	/** The manner for frames whose event carries none; null clears it. */
	public void setSwitchManner(SwitchPageManner manner) {
		switchManner_ = manner;
	}

	/** Sets the canvas height, e.g. back to full height after the soft keyboard closed. */
	public void setCanvasSize(final int height) {
		post(new Runnable() {
			public void run() {
				ViewGroup.LayoutParams lp = getLayoutParams();
				if (lp != null) {
					lp.height = height;
					setLayoutParams(lp);
				}
			}
		});
	}

	/**
	 * Paints one frame: the area e.rc (all when it is null or empty) of the active page, or for a
	 * switch frame of e.page, with e's switch manner (else the one set here, else none).
	 */
	public void invalidate(EventObj.InvalidatePageEvent e) {
		synchronized (this) {
			if (buffer_ == null)
				return;
			Canvas canvas = new Canvas(buffer_);
			Rect_ rc = e.rc;
			if (rc != null && rc.width_ > 0 && rc.height_ > 0)
				canvas.clipRect(rc.x_, rc.y_, rc.x_ + rc.width_, rc.y_ + rc.height_);
			canvas.drawColor(isTopCanvas_ ? Color.TRANSPARENT : Color.WHITE, PorterDuff.Mode.SRC);
			DrawEvent ev = new DrawEvent();
			ev.graphic_ = new Graphic(getContext(), buffer_.getWidth(), buffer_.getHeight(), canvas);
			ev.clipWidth_ = buffer_.getWidth();
			ev.clipHeight_ = buffer_.getHeight();
			ev.isTopCanvas_ = isTopCanvas_;
			ev.page_ = e.pageSwitch ? e.page : null;
			ev.switchPageManner = e.switchManner != null ? e.switchManner
					: switchManner_ != null ? switchManner_ : new SwitchPageManner();
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
			Window window = wmm == null ? null : wmm.getActiveWindow();
			if (window != null)
				window.handleDrawEvent(ev, getContext());
		}
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		synchronized (this) {
			buffer_ = w > 0 && h > 0 ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : null;
		}
		invalidate(new EventObj.InvalidatePageEvent());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			if (buffer_ != null)
				canvas.drawBitmap(buffer_, 0, 0, null);
		}
	}
}
