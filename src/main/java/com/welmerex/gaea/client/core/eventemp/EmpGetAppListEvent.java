/*
 * Holds a request with command code 1002, empty app id and categoryType strings, and an empty JSON
 * body that callers fill in.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

/** get the list of application
 * 
 *
 */
public class EmpGetAppListEvent extends EventObj {
	public int command_ = 1002;
	public String appid_ = "";
	public String categoryType="";
	public JSONObject requestData=new JSONObject();
	public EmpGetAppListEvent() {
		super(92);
	}
}
