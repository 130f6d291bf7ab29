/*
 * Holds a request with command code 1012, an empty app id, and an empty JSON body that callers
 * fill in.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

public class EmpGetAppCategoryListEvent extends EventObj {
	public int command_ = 1012;
	public String appid_ = "";
	public JSONObject requestData = new JSONObject();
	public EmpGetAppCategoryListEvent() {
		super(96);
	}
}
