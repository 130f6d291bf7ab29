package com.welmerex.gaea.client.core.event;

/** Exit request for module 3: 1 normal, 2 after failure, 4 for a client update, 6 none. */
public class ExitEvent extends EventObj {
	public int exitType_;

	public ExitEvent(int exitType) {
		super(3);
		exitType_ = exitType;
	}
}
