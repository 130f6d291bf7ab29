package com.welmerex.gaea.client.core.event;

/** The soft input panel opened. */
public class SipOpenEvent extends EventObj {
	public int clipX_;
	public int clipY_;

	public SipOpenEvent() {
		super(21);
	}
}
