/*
 * Holds a request with command code 1013 and isBackground false; appid_ has no initial value, so
 * it stays null until assigned.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

public class EmpLogoutReqEvent extends EventObj 
{

	public int command_ = 1013;
	public String appid_;
	public boolean isBackground = false;

	public EmpLogoutReqEvent()
	{
		super(97);
	}
}
