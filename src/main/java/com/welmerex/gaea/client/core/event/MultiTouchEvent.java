package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.Point;

/** Two-finger touch at pointOne_ and pointTwo_. */
public class MultiTouchEvent extends EventObj {
	public Point pointOne_ = new Point();
	public Point pointTwo_ = new Point();

	public MultiTouchEvent() {
		super(26);
	}
}
