/*
 * Holds a request with command code 1021, empty app id and version strings, and a fresh empty JSON
 * body.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

public class EmpHandsetUnbindingEvent extends EventObj{
	public int command_=1021;
	public String appid_="";
	public String version="";
	public JSONObject requestData=new JSONObject();
	public EmpHandsetUnbindingEvent(){
		super(103);
	}
}
