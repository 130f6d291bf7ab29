package com.welmerex.gaea.client.integration.info;

/**
 * Implemented by the host app, told when an app install ends: status (CALLBACK_STATUS SUCCESS or
 * FAILURE, as ordinal) and a message are set first, then finishCallBack is called.
 */
public abstract class SyncSetupAppListener {
	public int status;
	public String message;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public abstract void finishCallBack();
}
