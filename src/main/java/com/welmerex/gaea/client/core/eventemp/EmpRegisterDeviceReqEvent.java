/*
 * Holds a request with command code 1008; app id, login name, password, comment and phone number
 * start empty, and pEvent_ starts null.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

public class EmpRegisterDeviceReqEvent extends EventObj {

	public Object pEvent_ = null;
	public int command_ = 1008;
	public String appid_ = "";
	public String loginname = "";
	public String password = "";
	public String comment = "";
	public String phonenumber = "";

	public EmpRegisterDeviceReqEvent() {
		super(93);
	}
}
