/*
 * Request for one category's native apps: command_ 101 with event id 113 for EventObj;
 * categoryType picks the category, and requestData carries the JSON payload.
 */
package com.welmerex.gaea.client.nativeapp.event;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

/** Native-app list request (GETCATEGORYAPPLIST, command 101) for module 3. */
public class NativeGetAppListEvent extends EventObj {
	public String appid_ = "";
	public int command_ = 101;
	public JSONObject requestData = new JSONObject();
	public String categoryType = "";

	public NativeGetAppListEvent() {
		super(113);
	}
}
