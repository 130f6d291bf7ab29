/*
 * Holds one request as public fields: command code 1015, an app id starting empty, and a fresh
 * JSON body.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

public class AppEvaluationEvent extends EventObj {
	public int command_= 1015;
	public String appid_=  "";
	public JSONObject requestData=new JSONObject();
	public AppEvaluationEvent() {
		super(99);
	}
}
