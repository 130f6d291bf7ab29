/*
 * Carries a server reply as event type 45, and the constructor sets only that type. Many fields
 * share their names with GaeaReqEvent's: dlgid_, command_, wParam_, lParam_, mark,
 * htmlGroupxhtml_, isHtmlGroupReq and isBgUpdateApp.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.os.LinkeHashMap;

import org.mozilla.javascript.Function;

import java.util.ArrayList;

/** Reply to a GaeaReqEvent, sent to its srcModule_ (or straight to pCallBack_). */
public class GaeaRspEvent extends EventObj {
	/**
	 * dlgid_, command_ and resultcode_ start at -1, so an unset value can be told apart from a
	 * real zero.
	 */
	public int dlgid_ = -1;
	public int command_ = -1;
	public int ct_;
	public int resultcode_ = -1;
	public int wParam_;
	public int lParam_;
	public String appid_ = "";
	public String charset_ = "";
	public String tmpFilename_;
	public String mark = "";
	public String htmlGroupxhtml_ = "";
	public byte[] body_;
	public byte[] pData_;
	public LinkeHashMap hmHeader_ = new LinkeHashMap();
	public LinkeHashMap hashMap_;
	public ArrayList<String> changlist_;
	public Module pCallBack_;
	public HtmlPage page;
	public Function successFunction;
	public Function failFunction;
	public JSResponseInfoValue jsRspInfo;
	public boolean isHtmlGroupReq;
	public boolean isSignaturePrivew;
	public boolean isBgUpdateApp;

	public GaeaRspEvent() {
		super(45);
	}
}
