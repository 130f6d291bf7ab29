package com.welmerex.gaea.client.core.event;

import org.json.JSONObject;

/** Error log upload (command 529 or 1023); type 80 (108 is handled alike). */
public class ErrorLogUpLoadEvent extends EventObj {
	public String appid_ = "";
	public int command_ = 529;
	public JSONObject requestData = new JSONObject();

	public ErrorLogUpLoadEvent() {
		super(80);
	}
}
