package com.welmerex.gaea.client.core.event;

/** Cancels the request with transaction id transID_. */
public class InterruptEvent extends EventObj {
	public int transID_;

	public InterruptEvent(int transactionId) {
		super(29);
		transID_ = transactionId;
	}
}
