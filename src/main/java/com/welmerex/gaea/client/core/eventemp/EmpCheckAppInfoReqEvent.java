/*
 * Holds one request as public fields: command code 1010, empty app id and version strings, and a
 * fresh JSON body for each instance.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

public class EmpCheckAppInfoReqEvent extends EventObj {
	public int command_ = 1010;
	public String appid_ = "";
	public String appVersion="";
	public JSONObject requestData=new JSONObject();
	public EmpCheckAppInfoReqEvent() {
		super(95);
	}
}
