/*
 * Request for the office native-app list: command_ 102 with event id 114 for EventObj, appid_
 * naming the asking app, and requestData holding the JSON payload.
 */
package com.welmerex.gaea.client.nativeapp.event;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

/** Native-app list request (GETOFFICEAPPLIST, command 102) for module 3. */
public class NativeGetOfficeAppListEvent extends EventObj {
	public String appid_ = "";
	public int command_ = 102;
	public JSONObject requestData = new JSONObject();

	public NativeGetOfficeAppListEvent() {
		super(114);
	}
}
