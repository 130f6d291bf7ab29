/*
 * Holds a request with command code 1016, an empty app id, and a fresh empty JSON body.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

public class GetAppEvaluationEvent extends EventObj {
	public int command_= 1016;
	public String appid_=  "";
	public JSONObject requestData=new JSONObject();
	public GetAppEvaluationEvent() {
		super(100);
	}
}
