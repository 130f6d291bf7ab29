/*
 * Holds a request with command code 1006; app id, login name, password, comment and phone number
 * all start as empty strings.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

public class EmpCheckPasswordEvent extends EventObj {
	public Object pEvent_ = null;
	public int command_ = 1006;
	public String appid_ = "";
	public String loginname = "";
	public String password = "";
	public String comment = "";
	public String phonenumber = "";

	public EmpCheckPasswordEvent() {
		super(90);
	}
}
