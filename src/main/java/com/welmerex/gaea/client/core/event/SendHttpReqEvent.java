package com.welmerex.gaea.client.core.event;

/**
 * A request slot of manager connectManagerType_ (1 download, 2 background, 3 foreground) is
 * free again. httpState_ 0 = success; 17 cancelled or done, 19 failed, 9, 18, 20 other ends.
 */
public class SendHttpReqEvent extends EventObj {
	public int connectManagerType_;
	public int httpState_;
	public int transID_;

	public SendHttpReqEvent(int connectManagerType) {
		super(48);
		connectManagerType_ = connectManagerType;
	}
}
