/*
 * Holds a request with command code 1022, empty app id and version strings, and a fresh empty JSON
 * body.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

public class EmpModifyPasswdEvent extends EventObj{
	public int command_=1022;
	public String appid_="";
	public String version="";
	public JSONObject requestData=new JSONObject();
	public EmpModifyPasswdEvent(){
		super(104);
	}
}
