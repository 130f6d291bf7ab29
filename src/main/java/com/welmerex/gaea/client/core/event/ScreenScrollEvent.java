package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.Point;

/** A screen swipe, given by its last pen down, move and up points. */
public class ScreenScrollEvent extends EventObj {
	public Point lastPenDown_ = new Point();
	public Point lastPenMove_ = new Point();
	public Point lastPenUp_ = new Point();

	public ScreenScrollEvent() {
		super(20);
	}
}
