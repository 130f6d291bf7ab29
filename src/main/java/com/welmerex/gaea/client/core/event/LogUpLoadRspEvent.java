/*
 * Log-upload reply, event type 83. Every field here also appears in GaeaRspEvent with the same
 * default, covering raw body and headers, page and script callbacks.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.os.LinkeHashMap;

import org.mozilla.javascript.Function;

/** Reply to a log upload (commands 28, 529, 1023). */
public class LogUpLoadRspEvent extends EventObj {
	public int dlgid_ = -1;
	public int command_ = -1;
	public int ct_;
	public int resultcode_ = -1;
	public String appid_ = "";
	public String tmpFilename_;
	public byte[] body_;
	public byte[] pData_;
	public LinkeHashMap hmHeader_ = new LinkeHashMap();
	public Module pCallBack_;
	public HtmlPage page;
	public Function successFunction;
	public Function failFunction;
	public JSResponseInfoValue jsRspInfo;

	public LogUpLoadRspEvent() {
		super(83);
	}
}
