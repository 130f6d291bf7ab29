/*
 * Event type 17, with no fields beyond EventObj's.
 */
package com.welmerex.gaea.client.core.event;

public class KeyUpEvent extends EventObj {
	public KeyUpEvent() {
		super(17);
	}
}
