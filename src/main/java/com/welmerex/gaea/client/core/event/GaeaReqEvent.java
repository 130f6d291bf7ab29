/*
 * Carries one page-engine request as event type 46. The constructor sets only the app id and the
 * command, and the sender fills the other public fields before posting. srcModule_ starts at -1,
 * so sending through Module.aSend makes the sending module the reply target, while
 * EventManager.postEvent on its own leaves it unset.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.net.Http;

import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * A page-engine server request (command_ 3-27, 1009, 1011, 1020) for module 3, which picks a
 * connect manager by command. The reply goes to srcModule_.
 */
public class GaeaReqEvent extends EventObj {
	public String appId_;
	public int command_;
	/**
	 * Both maps start empty, so a sender can add body or header entries without creating the map
	 * first.
	 */
	public LinkeHashMap hashMap_ = new LinkeHashMap();
	public LinkeHashMap headerMaps_ = new LinkeHashMap();
	public String url_ = "";
	/**
	 * Starts at -1, the same default that GaeaRspEvent and LogUpLoadRspEvent give their dlgid_.
	 */
	public int dlgid_ = -1;
	public boolean isShowProgress_;
	/** 2 and 9 go to the foreground manager, 3 to the background one, others to downloads. */
	public int downLoadType_ = 1;
	public String downloadFilename_ = "";
	public boolean isGetImgReq_;
	public boolean isHtmlGroupReq;
	public boolean isHomepageUseNet_;
	public boolean isDefaultQueryLatestClient_;
	public boolean isSignaturePrivew;
	public boolean isBgUpdateApp;
	public boolean isBlock;
	public String htmlPageUniqueIdentifier_ = "";
	public String htmlGroupxhtml_ = "";
	public String charset_ = "";
	public String mark = "";
	public String apn_ = "";
	public int wParam_;
	public int lParam_;
	public View ctrlView_;
	public HtmlPage page_;
	public Module pCallBack_;
	public Object pEvent_;
	public SubmitFormEvent submitFormEvent_;
	public JSONObject requestData;
	public byte[] data_;
	public EventObj.ShowViewState showNCViewType_;
	public Http.HttpMethod httpMethod_;
	public AppDataInfo appinfo;
	/**
	 * The two script callbacks travel with the request; GaeaRspEvent has matching successFunction
	 * and failFunction fields.
	 */
	public Function suceessCallBack;
	public Function errorCallBack;
	public JSResponseInfoValue jsRspInfo;

	public GaeaReqEvent(String appId, int command) {
		super(46);
		appId_ = appId;
		command_ = command;
	}
}
