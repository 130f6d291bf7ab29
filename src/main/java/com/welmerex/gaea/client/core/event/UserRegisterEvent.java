/*
 * Event type 73. Besides the three user strings it carries the asking page, the script functions
 * for success and failure, and jsRspInfo, all null until the sender sets them.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;

import org.mozilla.javascript.Function;

/** User registration (command 23) with enterprise code, name and phone number. */
public class UserRegisterEvent extends EventObj {
	public String userEc = "";
	public String userName = "";
	public String userPhone = "";
	public boolean isShowProcessBar;
	public HtmlPage page;
	public Function successFunction;
	public Function fileFailFunction;
	public JSResponseInfoValue jsRspInfo;

	public UserRegisterEvent() {
		super(73);
	}
}
