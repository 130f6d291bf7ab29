/*
 * Event type 16, with no fields beyond EventObj's.
 */
package com.welmerex.gaea.client.core.event;

public class KeyDownEvent extends EventObj {
	public KeyDownEvent() {
		super(16);
	}
}
