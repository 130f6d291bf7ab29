package com.welmerex.xpush.manager;

import com.welmerex.gaea.client.os.Global;

import java.util.LinkedHashMap;

/** Helpers shared by the push requests: common headers and the small XML they carry. */
public class Common {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void setCommonHeader(LinkedHashMap headers) {
		headers.put("User-Agent", "GAEA-Client");
		headers.put("Accept-Language", "zh-cn");
		headers.put("Content-Type", "text/xml; charset=UTF-8");
		headers.put("os", "android");
		headers.put("esn", Global.getGlobal().imei_ == null ? "" : Global.getGlobal().imei_);
	}

	/** Text of the first &lt;tag&gt;...&lt;/tag&gt; in xml, unescaped; null when absent. */
	public static String getTagText(String xml, String tag) {
		if (xml == null)
			return null;
		int s = xml.indexOf("<" + tag + ">");
		if (s < 0)
			return null;
		s += tag.length() + 2;
		int e = xml.indexOf("</" + tag + ">", s);
		if (e < 0)
			return null;
		return xml.substring(s, e).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/** &lt;tag&gt;value&lt;/tag&gt; with the value escaped; a null value gives an empty element. */
	static String tag(String tag, String value) {
		String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + tag + ">" + v + "</" + tag + ">";
	}
}
