package com.welmerex.gaea.client.core.event;

/** Pen up at (x_, y_); abs_x/abs_y are the absolute coordinates. */
public class PenUpEvent extends EventObj {
	public int x_;
	public int y_;
	public int abs_x;
	public int abs_y;

	public PenUpEvent() {
		super(15);
	}
}
