package com.welmerex.gaea.client.core.event;

import org.json.JSONObject;

/** A log upload as queued by module 3 in the background manager. */
public class LogupLoadReqEvent extends EventObj {
	public String appId_;
	public int command_;
	public boolean isShowProgress_;
	public JSONObject requestData;

	public LogupLoadReqEvent(String appid, int command) {
		super(82);
		appId_ = appid;
		command_ = command;
	}
}
