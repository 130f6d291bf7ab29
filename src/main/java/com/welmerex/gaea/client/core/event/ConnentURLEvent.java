package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.LinkeHashMap;

/**
 * Asks module 1 to open a server page (command 6). postParam_ starts with empty
 * "pushidentifier" and "channelid" entries, which the handler reads without a check.
 */
public class ConnentURLEvent extends EventObj {
	public String appId_;
	public int command_;
	public String url = "";
	public HtmlPage htmlPage_;
	public View ctrlView_;
	public boolean isNewWindow_;
	public boolean isPreview_;
	public boolean isGetImgReq_;
	public boolean isHtmlGroupReq;
	public boolean isHomepageUseNet_;
	public int target_;
	public int wParam_;
	public int lParam_;
	public String pageLocation_ = "";
	public String htmlPageUniqueIdentifier_ = "";
	public String htmlGroupxhtml_ = "";
	public String mark = "";
	public LinkeHashMap postParam_ = new LinkeHashMap();
	public Module pCallBack_;

	public ConnentURLEvent(String appid, int command) {
		super(22);
		appId_ = appid;
		command_ = command;
		postParam_.put("pushidentifier", "");
		postParam_.put("channelid", "");
	}
}
