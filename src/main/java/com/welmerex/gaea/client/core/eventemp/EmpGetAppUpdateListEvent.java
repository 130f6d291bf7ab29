package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

import org.json.JSONObject;

/**event of get the list of application updatable
 *
 */
public class EmpGetAppUpdateListEvent extends EventObj {
	public int command_ = 1003;
	public String appid_ = "";
	/**
	 * isBlock_ starts true, unlike every other boolean flag in this package.
	 */
	public boolean isBlock_ = true;
	public JSONObject requestData=new JSONObject();
	public EmpGetAppUpdateListEvent() {
		super(87);
	}
}
