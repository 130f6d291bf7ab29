/*
 * Builds the subregister XML naming a sub-app and its tag; Common.tag escapes each value, and a
 * null value gives an empty element.
 */
package com.welmerex.xpush.manager;

/** Sub-app register request (POST /services/subregister). */
public class RepSubAppRegisterEvt {
	public String subappid;
	public String tag;

	public String getEventXML() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><subregister>" + Common.tag("subappid", subappid)
				+ Common.tag("tag", tag) + "</subregister>";
	}
}
