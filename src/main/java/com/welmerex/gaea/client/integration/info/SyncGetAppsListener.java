package com.welmerex.gaea.client.integration.info;

import java.util.ArrayList;

/**
 * Implemented by the host app, told when the server's app list arrives: status 200 (400 on
 * failure) and a message are set first, then finishCallBack gets the apps.
 */
public abstract class SyncGetAppsListener {
	public int status;
	public String message;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public abstract void finishCallBack(ArrayList<ApplicationInfo> apps);
}
