package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.Global;

/**
 * Script utilities (scripts see it as util).
 */
public class JSUtil
{

	/** Whether push messages are switched on in the settings. */
	public boolean jsFunction_getPushStatus()
	{
		return Global.getOaSetInfo().isUsePush;
	}
}
