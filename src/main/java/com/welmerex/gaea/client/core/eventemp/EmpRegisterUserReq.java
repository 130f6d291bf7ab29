/*
 * Holds a request with command code 1007; app id, login name, password, user name, phone number,
 * email and comment all start as empty strings, and pEvent_ as null.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

public class EmpRegisterUserReq extends EventObj {

	public Object pEvent_ = null;
	public int command_ = 1007;
	public String appid_ = "";
	public String loginname = "";
	public String password = "";
	public String username = "";
	public String phonenumber = "";
	public String email = "";
	public String comment = "";

	public EmpRegisterUserReq() {
		super(91);
	}
}
