package com.welmerex.gaea.client.core.event;

/** The soft input panel closed. */
public class SipCloseEvent extends EventObj {
	public SipCloseEvent() {
		super(23);
	}
}
