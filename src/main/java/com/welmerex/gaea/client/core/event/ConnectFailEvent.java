package com.welmerex.gaea.client.core.event;

/** A request failed in transport (state 10, 11 or 16); module 3 runs its failure handling. */
public class ConnectFailEvent extends EventObj {
	public ConnectFailEvent(int state) {
		super(49);
	}
}
