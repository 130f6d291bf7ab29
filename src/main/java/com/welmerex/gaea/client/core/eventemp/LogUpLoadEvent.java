/*
 * Holds a request with command code 1014, an empty app id, and a fresh empty JSON body.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

public class LogUpLoadEvent extends EventObj {
	public int command_= 1014;
	public String appid_=  "";
	public JSONObject requestData=new JSONObject();
	public LogUpLoadEvent() {
		super(98);
	}
}
