/*
 * Request type 2: each alarm list becomes a JSON array of objects that use the same field names as
 * the store's columns, so the server and the retry store see the same shape.
 */
package com.welmerex.mobiark.mdm.http.event;

import com.welmerex.mobiark.mdm.model.AppStatus;
import com.welmerex.mobiark.mdm.model.HandsetStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Reports hardware and watched-app alarms; either list may be null. */
public class ReqReportStatusEvt extends MDMEvent {
	public ArrayList<HandsetStatus> handsetStatus;
	public ArrayList<AppStatus> appStatus;

	public ReqReportStatusEvt(ArrayList<HandsetStatus> handsetStatus, ArrayList<AppStatus> appStatus) {
		this.handsetStatus = handsetStatus;
		this.appStatus = appStatus;
	}

	public int getCmdType() {
		return 2;
	}

	protected void fill(JSONObject body) throws JSONException {
		JSONArray hs = new JSONArray();
		if (handsetStatus != null) {
			for (HandsetStatus h : handsetStatus) {
				hs.put(new JSONObject().put("hardware", h.hardware).put("status", h.status).put("time", h.time));
			}
		}
		JSONArray as = new JSONArray();
		if (appStatus != null) {
			for (AppStatus a : appStatus) {
				as.put(new JSONObject().put("appid", a.appid).put("operator", a.operator).put("time", a.time));
			}
		}
		// Both keys are always put, as an empty array when a list is null or empty, so each report
		// carries "handsetstatus" and "appstatus".
		body.put("handsetstatus", hs);
		body.put("appstatus", as);
	}
}
