/*
 * Holds a request with command code 1028, an empty app id, and a fresh empty JSON body for each
 * instance.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

public class EmpGetAppDownloadUrlEvent extends EventObj {
	public int command_ = 1028;
	public String appid_ = "";
	public JSONObject requestData = new JSONObject();

	public EmpGetAppDownloadUrlEvent() {
		super(107);
	}
}
