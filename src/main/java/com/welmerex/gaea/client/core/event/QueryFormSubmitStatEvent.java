package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.os.LinkeHashMap;

/** Asks the server (command 24) how much of a resumable form upload arrived. */
public class QueryFormSubmitStatEvent extends EventObj {
	public LinkeHashMap params_ = new LinkeHashMap();
	public LinkeHashMap formData_ = new LinkeHashMap();
	public LinkeHashMap specialFormData_ = new LinkeHashMap();
	public JSFormResponse pCallBack_;
	public boolean isHideProcessBar;

	public QueryFormSubmitStatEvent() {
		super(76);
	}
}
