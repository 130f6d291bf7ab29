package com.welmerex.mobiark.mdm.http.event;

import com.welmerex.mobiark.mdm.os.Global;
import com.welmerex.mobiark.mdm.util.LogMDM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the management server. Its body is a JSON object with the device's "esn" and
 * "ecid" and the fields each request adds.
 */
public abstract class MDMEvent {

	/** 1 DOWNLOADCONFIG, 2 REPORTSTATUS, 3 COMMANDRESULT. */
	public abstract int getCmdType();

	protected abstract void fill(JSONObject body) throws JSONException;

	public String getEventXML() {
		JSONObject body = new JSONObject();
		try {
			body.put("esn", Global.esn_ == null ? "s00000000000004" : Global.esn_);
			body.put("ecid", Global.ecid_ == null ? "" : Global.ecid_);
			fill(body);
		} catch (JSONException e) {
			LogMDM.e("MDMEvent.getEventXML:" + e.getMessage());
		}
		return body.toString();
	}
}
