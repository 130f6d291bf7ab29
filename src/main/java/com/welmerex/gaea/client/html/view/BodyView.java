package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Rect_;

/**
 * The page body (tag 3): a block whose viewport is the height the page leaves it
 * (viewportHeight_, set by HtmlPage.relayout); a taller content scrolls inside it.
 */
public class BodyView extends BlockView {
	/** Viewport height given by the page; 0 until the page has measured the other parts. */
	public int viewportHeight_;

	public BodyView(Element elem) {
		super(elem);
		isShowScrollBar = true;
	}

	@Override
	public void setSize(int width, int height, int cssWidth, int cssHeight, Context context) {
		// Children sized from the visible body height need it before the layout below.
		if (viewportHeight_ > 0) {
			visiableSize_.height_ = viewportHeight_;
		}
		super.setSize(width, height, cssWidth, cssHeight, context);
		if (viewportHeight_ > 0) {
			visiableSize_.height_ = viewportHeight_;
			if (contentSize_.height_ < viewportHeight_) {
				contentSize_.height_ = viewportHeight_;
			}
			viewHeight_ = viewportHeight_;
		}
		scrollPos_ = Math.max(Math.min(scrollPos_, 0), Math.min(visiableSize_.height_ - contentSize_.height_, 0));
	}

	/** Forms in the body may page sideways by dragging. */
	public boolean isPagedrag() {
		return true;
	}

	/** The visible viewport in screen coordinates (as last painted). */
	public Rect_ getScrollRect() {
		return new Rect_(viewRc);
	}
}
