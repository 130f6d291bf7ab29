/*
 * Holds a request with command code 1025, empty app id and categoryType strings, and a fresh empty
 * JSON body.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

public class EmpGetFileListEvent extends EventObj{
	public int command_=1025;
	public String appid_="";
	public String categoryType="";
	public JSONObject requestData=new JSONObject();
	public EmpGetFileListEvent(){
		super(105);
	}
}
