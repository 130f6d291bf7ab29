package com.welmerex.gaea.client.core.event;

/** Closes the pages whose pageType_ is pagetype_. */
public class CloseSpecialPageEvent extends EventObj {
	public int pagetype_;

	public CloseSpecialPageEvent() {
		super(8);
	}
}
