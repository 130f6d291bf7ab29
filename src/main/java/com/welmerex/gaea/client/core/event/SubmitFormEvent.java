package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.os.LinkeHashMap;

/** A form submit (command 7): module 1 opens a session and forwards a copy to module 3. */
public class SubmitFormEvent extends EventObj {
	public LinkeHashMap formData_ = new LinkeHashMap();
	public LinkeHashMap datas_ = new LinkeHashMap();
	public LinkeHashMap specialFormData_;
	public String url_ = "";
	public String enctype_ = "";
	public String charset_ = "";
	public String method_ = "";
	public String appId_ = "";
	public boolean isHideProcessBar;
	public JSFormResponse jsFormRsp;
	public int dlgid_ = -1;

	public SubmitFormEvent() {
		super(30);
	}

	/** Copies ev except srcModule_, so the reply comes back to the module that sends the copy. */
	public SubmitFormEvent(SubmitFormEvent ev) {
		super(30);
		formData_ = ev.formData_;
		datas_ = ev.datas_;
		specialFormData_ = ev.specialFormData_;
		url_ = ev.url_;
		enctype_ = ev.enctype_;
		charset_ = ev.charset_;
		method_ = ev.method_;
		appId_ = ev.appId_;
		isHideProcessBar = ev.isHideProcessBar;
		jsFormRsp = ev.jsFormRsp;
		dlgid_ = ev.dlgid_;
	}
}
