package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Rect_;

/**
 * One page of a form that pages sideways: FormView shows one PageView at a time and drags its
 * neighbours in. A hidden page keeps the rect it would be painted at.
 */
public class PageView extends BlockView {
	public boolean showAnimation;
	public boolean hasPaint;
	public boolean hasSystemView;
	private boolean pageShow_;
	private boolean pageScroll_;
	private Rect_ pageRect_ = new Rect_();

	public PageView(Element elem) {
		super(elem);
	}

	public boolean isPageShow() {
		return pageShow_;
	}

	/** Marks the first page shown when the form is laid out. */
	public void setPageShowProperty(boolean show) {
		pageShow_ = show;
	}

	/** Shows or hides the page; a hidden page takes down its native widgets. */
	public void setPageShow(boolean show) {
		pageShow_ = show;
		if (!show) {
			hideWindow();
		}
	}

	/** Set while the page is being dragged in or out. */
	public void setPageScroll(boolean scroll) {
		pageScroll_ = scroll;
	}

	public void setPageRect(Rect_ rc) {
		pageRect_.copy(rc);
	}
}
