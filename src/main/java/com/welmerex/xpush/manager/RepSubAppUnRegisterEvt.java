/*
 * Builds the XML body of a sub-app unregister request from subappid and tag, each passed through
 * Common.tag.
 */
package com.welmerex.xpush.manager;

/** Sub-app unregister request (POST /services/subunregister). */
public class RepSubAppUnRegisterEvt {
	public String subappid;
	public String tag;

	public String getEventXML() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><subunregister>" + Common.tag("subappid", subappid)
				+ Common.tag("tag", tag) + "</subunregister>";
	}
}
