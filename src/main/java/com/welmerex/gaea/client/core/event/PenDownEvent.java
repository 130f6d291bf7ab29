/*
 * Event type 13, a pen down at (x_, y_), passed to the active window.
 */
package com.welmerex.gaea.client.core.event;

public class PenDownEvent extends EventObj {
	public int x_;
	public int y_;
	public boolean isTopCanvas_;

	public PenDownEvent() {
		super(13);
	}
}
