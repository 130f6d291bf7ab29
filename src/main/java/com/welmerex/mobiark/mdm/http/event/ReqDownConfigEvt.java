/*
 * Request type 1: only "commandid" is added to the esn and ecid body; downUrl stays on the object
 * for the sender and is not written into the body.
 */
package com.welmerex.mobiark.mdm.http.event;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the policy from downUrl for the command commandId. */
public class ReqDownConfigEvt extends MDMEvent {
	public String commandId;
	public String downUrl;

	public ReqDownConfigEvt(String commandId, String downUrl) {
		this.commandId = commandId;
		this.downUrl = downUrl;
	}

	public int getCmdType() {
		return 1;
	}

	protected void fill(JSONObject body) throws JSONException {
		body.put("commandid", commandId);
	}
}
