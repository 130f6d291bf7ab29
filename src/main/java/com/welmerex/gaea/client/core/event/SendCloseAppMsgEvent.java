package com.welmerex.gaea.client.core.event;

/** An app closed: its requests are dropped, and command 14 is sent if asked. */
public class SendCloseAppMsgEvent extends EventObj {
	public String appid_ = "";
	public boolean isNeedSendCloseMsg_;

	public SendCloseAppMsgEvent() {
		super(39);
	}
}
