package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;

/**
 * The engine's scroll container (tag 18): a block whose content scrolls vertically inside the
 * height its css gives it. scrollRect_ is its visible viewport on screen.
 */
public class ScrollView extends BlockView {
	public Rect_ scrollRect_ = new Rect_();

	public ScrollView(Element elem) {
		super(elem);
		isShowScrollBar = true;
	}

	public boolean isPagedrag() {
		return true;
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		scrollRect_.copy(alloc);
		super.paint(g, alloc, context, drawEvent);
	}
}
