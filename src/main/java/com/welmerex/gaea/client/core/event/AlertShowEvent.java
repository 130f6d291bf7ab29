package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.UIbase;

/** An alert for module 0 to show; nextaction_ is run when it is confirmed. */
public class AlertShowEvent extends EventObj {
	public UIbase.AlertType itype_;
	public String title_;
	public String msg_;
	public String nextaction_;
	public String cancelScript_;
	public boolean isSysAlert;
	public boolean isFaultAlert;
	public String appId;

	public AlertShowEvent(UIbase.AlertType itype, String title, String msg, String nextAction,
			String cancelScript, Object callBack) {
		super(4);
		itype_ = itype;
		title_ = title;
		msg_ = msg;
		nextaction_ = nextAction;
		cancelScript_ = cancelScript;
	}
}
