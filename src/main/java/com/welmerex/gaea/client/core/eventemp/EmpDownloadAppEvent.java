/*
 * Holds a download request with command code 1009; the constructor copies its argument into
 * downloadType and sets app id empty and getType to "0".
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;

public class EmpDownloadAppEvent extends EventObj
{
	public int command_ = 1009;
	/**
	 * url and range are not set by the constructor, so they stay null until a caller assigns them.
	 */
	public String url;
	public String range;
	public String appid_;
	public String getType;
	public int downloadType;
	public EmpDownloadAppEvent(int type)
	{
		super(94);
		downloadType = type;
		appid_ = "";
		getType = "0";
	}
}
