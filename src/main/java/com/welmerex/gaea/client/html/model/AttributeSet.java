package com.welmerex.gaea.client.html.model;

import java.util.LinkedHashMap;

/**
 * The attributes of one Element, keyed by attribute id (HtmlConst), in document order. Values
 * are the raw strings; an absent attribute gives the caller's default.
 */
public class AttributeSet extends LinkedHashMap<Integer, String> {
	private static final long serialVersionUID = 1L;

	public String getAttribute_Str(int attrId, String def) {
		String v = get(attrId);
		return v == null ? def : v;
	}

	public int getAttribute_Int(int attrId, int def) {
		try {
			return Integer.parseInt(get(attrId).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public void setAttribute(int attrId, String value) {
		put(attrId, value);
	}
}
