/*
 * Carries a response: raw body bytes, header and body maps, a result code, an error message, file
 * names, and Rhino Function success and failure callbacks next to an HtmlPage reference.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.os.LinkeHashMap;

import org.mozilla.javascript.Function;

public class EmpRspEvent extends EventObj {

	public String httpPageUniqueIdentifier_ = "";
	public byte[] body_ = null;
	/**
	 * transId is a boxed Short, so unlike the int codes it starts as null, not a number.
	 */
	public Short transId;
	public String errmsg_;
	public String tmpFilename_;
	public Function successFunction = null;
	public Function failFunction = null;
	public LinkeHashMap hmHeader_ = new LinkeHashMap();
	public LinkeHashMap hmBody_ = new LinkeHashMap();
	public int ct_ = 0;
	public byte[] pData_;
	public String appid_ = "";
	/**
	 * dlgid_, command_ and resultcode_ start at -1, so a value of -1 shows that the field was
	 * never set.
	 */
	public int dlgid_ = -1;
	public int command_ = -1;
	public int resultcode_ = -1;
	public String contentType_;
	public Object pCallBack_ = null;
	public HtmlPage page = null;
	public JSResponseInfoValue jsRspInfo = null;
	/**
	 * isPreview, isHomepageUseNet_ and isDefaultLatestClient_ have no initializer and so start
	 * false, like the explicitly initialized flags below.
	 */
	public boolean isPreview;
	public boolean isHomepageUseNet_;
	public Object pEvent_;
	public String filename_;
	public String loginName="";
	public String categoryType="";
	public boolean isTestNet=false;
	public boolean isDefaultLatestClient_;
	public boolean isBackgroud=false;
	
	public EmpRspEvent() {
		super(110);
	}
}
