package com.welmerex.gaea.client.core.event;

/** Asks module 1 to fetch the client start-up image. */
public class GetClientStartupImageEvent extends EventObj {
	public GetClientStartupImageEvent() {
		super(77);
	}
}
