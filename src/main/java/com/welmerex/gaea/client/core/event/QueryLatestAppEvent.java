package com.welmerex.gaea.client.core.event;

/** Asks for the latest version of app appId_ (command 10); pEvent_ is replayed afterwards. */
public class QueryLatestAppEvent extends EventObj {
	public String appId_ = "";
	public String version_ = "";
	public boolean isHomepageUseNet_;
	public Object pEvent_;

	public QueryLatestAppEvent() {
		super(32);
	}
}
