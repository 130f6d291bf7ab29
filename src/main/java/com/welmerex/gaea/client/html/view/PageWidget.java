package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * Drives a page-curl ("book page") switch: the curl starts at the touch point and the nearest
 * corner, and startAnimation moves the touch point across the page over the given time. The
 * canvas code reads the current touch point and corner to draw each frame.
 */
public class PageWidget {
	public int cornerX_, cornerY_;
	public int touchX_, touchY_;
	private int width_, height_;
	private Scroller scroller_;

	public PageWidget(Context context, int width, int height) {
		width_ = width;
		height_ = height;
		scroller_ = new Scroller(context);
	}

	/** Picks the page corner nearest to (x, y) as the one that curls. */
	public void calcCornerXY(int x, int y) {
		cornerX_ = x <= width_ / 2 ? 0 : width_;
		cornerY_ = y <= height_ / 2 ? 0 : height_;
	}

	public void doTouchEvent(int x, int y) {
		touchX_ = x;
		touchY_ = y;
	}

	/** Turns the page: the touch point runs past the opposite edge in duration ms. */
	public void startAnimation(int duration) {
		int dx = cornerX_ > 0 ? -(width_ + touchX_) : width_ - touchX_ + width_;
		int dy = cornerY_ > 0 ? height_ - touchY_ : 1 - touchY_;
		scroller_.startScroll(touchX_, touchY_, dx, dy, duration);
	}

	public boolean isFinished() {
		return scroller_.isFinished();
	}

	/** Advances the touch point to the current animation time. */
	public void computeScroll() {
		if (scroller_.computeScrollOffset()) {
			touchX_ = scroller_.getCurrX();
			touchY_ = scroller_.getCurrY();
		}
	}
}
