package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.net.Http;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A custom-header request (command 18, or 1011/1020 by its "cmd" header) for module 1, which
 * keeps a session and forwards a copy to module 3.
 */
public class HttpRequestEvent extends EventObj {
	public LinkeHashMap httpHeader_ = new LinkeHashMap();
	public String severUrl_ = "";
	public String appid_ = "";
	public String apn_ = "";
	public String htmlPageUniqueIdentifier_ = "";
	public Http.HttpMethod reqMethod_;
	public JSONObject requestData;
	public byte[] body_;
	public ArrayList<String> changlist_;
	public int dlgid_ = -1;
	public int wParam_;
	public int lParam_;
	public Module pCallBack_;
	public EventObj.ShowViewState showNCViewType_;

	public HttpRequestEvent() {
		super(64);
	}

	/** Copies ev except srcModule_, so the reply comes back to the module that sends the copy. */
	public HttpRequestEvent(HttpRequestEvent ev) {
		super(64);
		httpHeader_ = ev.httpHeader_;
		severUrl_ = ev.severUrl_;
		appid_ = ev.appid_;
		apn_ = ev.apn_;
		htmlPageUniqueIdentifier_ = ev.htmlPageUniqueIdentifier_;
		reqMethod_ = ev.reqMethod_;
		requestData = ev.requestData;
		body_ = ev.body_;
		changlist_ = ev.changlist_;
		dlgid_ = ev.dlgid_;
		wParam_ = ev.wParam_;
		lParam_ = ev.lParam_;
		pCallBack_ = ev.pCallBack_;
		showNCViewType_ = ev.showNCViewType_;
	}
}
