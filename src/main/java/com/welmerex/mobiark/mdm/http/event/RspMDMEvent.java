package com.welmerex.mobiark.mdm.http.event;

import org.json.JSONException;
import org.json.JSONObject;

/** The server's answer to one MDMEvent. */
public abstract class RspMDMEvent {
	public String detail;
	private boolean isValid;

	public void setDetailMsg(String detail) {
		this.detail = detail;
	}

	public void setisValid(boolean isValid) {
		this.isValid = isValid;
	}

	public boolean isValidResult() {
		return isValid;
	}

	/** Raw reply (download-config). */
	public void parserResponse(String text) throws Exception {
	}

	/** JSON reply (status, command result), e.g. {"resultcode":"0"}; its text is kept as detail. */
	public void parserResponse(JSONObject json) throws JSONException {
		detail = json.toString();
	}
}
