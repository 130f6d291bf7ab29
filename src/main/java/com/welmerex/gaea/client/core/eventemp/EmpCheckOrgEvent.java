/*
 * Holds a request with command code 1000, empty app id, ip and ecId_ strings, isTestNet false, and
 * pEvent_ starting null.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

/**event of check organization
 *
 */
public class EmpCheckOrgEvent extends EventObj {

	public Object pEvent_ = null;
	public int command_ = 1000;
	public String appid_ = "";
	public String ip="";
	public String ecId_ = "";
	public boolean isTestNet=false;

	public EmpCheckOrgEvent() {
		super(86);
	}
}
