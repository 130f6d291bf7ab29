/*
 * Holds a request with command code 1004, empty app id and ecId_ strings, and pEvent_ starting
 * null.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

public class EmpCheckFirstReqEvent extends EventObj {
	public Object pEvent_ = null;
	public int command_ = 1004;
	public String appid_ = "";
	public String ecId_ = "";

	public EmpCheckFirstReqEvent() {
		super(88);
	}
}
