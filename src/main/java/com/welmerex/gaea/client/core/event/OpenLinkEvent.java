package com.welmerex.gaea.client.core.event;

import java.util.HashMap;

/** Opens the local page file href_ of app appId. */
public class OpenLinkEvent extends EventObj {
	public String href_ = "";
	public String appId = "";
	public boolean isNewWindow_;
	public int target_;
	public String pageLocation_ = "";
	public String pushidentifier_ = "";
	public String channelid_ = "";
	public HashMap<String, String> pageParameters_;

	public OpenLinkEvent() {
		super(12);
	}
}
