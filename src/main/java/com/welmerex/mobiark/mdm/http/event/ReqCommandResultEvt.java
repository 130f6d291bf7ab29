package com.welmerex.mobiark.mdm.http.event;

import com.welmerex.mobiark.mdm.os.Global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the result of a command ("0" done, "1" not done). uploadUrl keeps the policy's address
 * of the moment, for when the policy is gone by the time the request is sent.
 */
public class ReqCommandResultEvt extends MDMEvent {
	public String command;
	public String result;
	public String uploadUrl;

	public ReqCommandResultEvt(String command, String result) {
		this.command = command;
		this.result = result;
		this.uploadUrl = Global.config_ == null ? "" : Global.config_.mdmurl;
	}

	public int getCmdType() {
		return 3;
	}

	protected void fill(JSONObject body) throws JSONException {
		body.put("command", command);
		body.put("result", result);
	}
}
