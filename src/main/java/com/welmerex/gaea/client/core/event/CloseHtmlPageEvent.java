package com.welmerex.gaea.client.core.event;

/** A page was closed: module 3 drops its background requests. */
public class CloseHtmlPageEvent extends EventObj {
	public String appid_ = "";
	public String htmlPageUniqueIdentifier_ = "";

	public CloseHtmlPageEvent() {
		super(36);
	}
}
