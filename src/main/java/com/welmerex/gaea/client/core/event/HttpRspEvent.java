package com.welmerex.gaea.client.core.event;

/** Raw response holder; not dispatched. */
public class HttpRspEvent extends EventObj {
	public int ct_;

	public HttpRspEvent() {
		super(84);
	}
}
