/*
 * Holds a request with command code 1001, an empty app id, login name and password, and pEvent_
 * starting null.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

public class EmpLoginEvent extends EventObj {
	public Object pEvent_ = null;
	public int command_ = 1001;
	public String appid_ = "";
	public String loginname = "";
	public String password = "";

	public EmpLoginEvent() {
		super(85);
	}
}
