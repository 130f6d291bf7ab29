/*
 * Holds a request with command code 1005, empty app id and login name strings, and pEvent_
 * starting null.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

public class EmpRegisterCheckUserReqEvent extends EventObj {

	public Object pEvent_ = null;
	public int command_ = 1005;
	public String appid_ = "";
	public String loginname = "";

	public EmpRegisterCheckUserReqEvent() {
		super(89);
	}
}
