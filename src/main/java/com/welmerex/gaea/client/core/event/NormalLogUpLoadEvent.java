/*
 * Event type 81 carrying one app's log upload, with its JSON payload in requestData.
 */
package com.welmerex.gaea.client.core.event;

import org.json.JSONObject;

/** Normal log upload (command 28). */
public class NormalLogUpLoadEvent extends EventObj {
	public String appid_ = "";
	public int command_ = 28;
	public JSONObject requestData = new JSONObject();

	public NormalLogUpLoadEvent() {
		super(81);
	}
}
