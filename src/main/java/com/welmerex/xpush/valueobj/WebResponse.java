package com.welmerex.xpush.valueobj;

import java.util.HashMap;
import java.util.Map;

/** Reply of a push-server request: status (0 when no reply came), body and headers (names in lower case). */
public class WebResponse {
	public int statusCode;
	public String body = "";
	public Map<String, String> headers = new HashMap<String, String>();
}
