package com.welmerex.gaea.client.core.event;

/** Page flip: dx_ > 0 goes back one page, otherwise forward one. */
public class ScrollEvent extends EventObj {
	public int dx_;

	public ScrollEvent() {
		super(18);
	}
}
