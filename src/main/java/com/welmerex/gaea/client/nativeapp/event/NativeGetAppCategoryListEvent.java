/*
 * Request for the native-app category list: command_ 100 with event id 112 for EventObj, appid_
 * naming the asking app, and requestData holding its JSON payload.
 */
package com.welmerex.gaea.client.nativeapp.event;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

/** Native-app list request (GETAPPCATEGORYLIST, command 100) for module 3. */
public class NativeGetAppCategoryListEvent extends EventObj {
	public String appid_ = "";
	public int command_ = 100;
	public JSONObject requestData = new JSONObject();

	public NativeGetAppCategoryListEvent() {
		super(112);
	}
}
