/*
 * Holds a request with command code 1026, an empty app id, and a fresh empty JSON body.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

public class EmpGetFileCategoryListEvent extends EventObj{
	public int command_=1026;
	public String appid_="";
	public JSONObject requestData=new JSONObject();
	public EmpGetFileCategoryListEvent(){
		super(106);
	}
}
