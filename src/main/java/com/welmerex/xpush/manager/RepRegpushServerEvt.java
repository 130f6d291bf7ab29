package com.welmerex.xpush.manager;

/** Register request to the push server (POST /services/register). */
public class RepRegpushServerEvt {
	/** TCP, UDP, POLL, SMS or C2DM. */
	public String pushtype;
	public String msisdn;
	public String esn;

	public String getEventXML() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><register>" + Common.tag("pushtype", pushtype)
				+ Common.tag("msisdn", msisdn) + Common.tag("esn", esn) + "</register>";
	}
}
