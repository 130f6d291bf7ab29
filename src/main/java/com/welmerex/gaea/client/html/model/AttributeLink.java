package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.util.Utils;

/**
 * A resolved link or action to open: url, target window code, app id, and for downloads and
 * previews the file name and urltype. HtmlPage.handleLinkOpen opens it.
 */
public class AttributeLink {
	public String href_;
	public short target_;
	public String appid_;
	public String name_ = "";
	public String urltype_ = "";

	public AttributeLink(String href, short target, String appid) {
		href_ = href;
		target_ = target;
		appid_ = appid;
	}

	/** target is "_self", "_blank", "_parent" or "_top". */
	public AttributeLink(String href, String target, String appid) {
		this(href, Utils.getTargetTypebyString(target), appid);
	}
}
