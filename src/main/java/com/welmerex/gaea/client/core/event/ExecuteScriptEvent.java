package com.welmerex.gaea.client.core.event;

/** A script for module 2 ("script:...", "open:<path>"). */
public class ExecuteScriptEvent extends EventObj {
	public String script_ = "";
	public String appId = "";
	public boolean isBgUpdateApp;

	public ExecuteScriptEvent() {
		super(31);
	}
}
