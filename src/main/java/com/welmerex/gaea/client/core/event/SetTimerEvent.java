package com.welmerex.gaea.client.core.event;

/** Starts timer timerID_ after timeinterval_ ms, repeating when isLoop_. */
public class SetTimerEvent extends EventObj {
	public int timerID_;
	public boolean isLoop_;
	public int timeinterval_;

	public SetTimerEvent() {
		super(10);
	}
}
