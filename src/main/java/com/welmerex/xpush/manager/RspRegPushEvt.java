package com.welmerex.xpush.manager;

/**
 * Push-server reply to register, subregister and subunregister: resultcode "0" ok, "1" register
 * again with defaulttype (UDP, POLL or TCP); msg explains a failure.
 */
public class RspRegPushEvt {
	public String resultcode;
	public String defaulttype;
	public String msg;

	public void parserResponse(String body) {
		resultcode = Common.getTagText(body, "resultcode");
		defaulttype = Common.getTagText(body, "defaulttype");
		msg = Common.getTagText(body, "msg");
		if (msg == null)
			msg = "";
	}
}
