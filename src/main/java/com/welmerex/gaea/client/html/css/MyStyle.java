package com.welmerex.gaea.client.html.css;

import java.util.HashMap;
import java.util.Map;

/**
 * A page stylesheet: the rules of its style blocks, by selector (".cls", "div", "#id"). Later
 * rules for the same selector add to and override earlier ones.
 */
public class MyStyle {
	private HashMap<String, HashMap<String, String>> rules_ = new HashMap<String, HashMap<String, String>>();

	/** Adds the rules of one stylesheet text ("sel1, sel2 { key: value; ... }"). */
	public void parse(String css) {
		if (css == null)
			return;
		css = css.replaceAll("(?s)/\\*.*?\\*/", "");
		int pos = 0;
		int open;
		while ((open = css.indexOf('{', pos)) >= 0) {
			int close = css.indexOf('}', open);
			if (close < 0)
				close = css.length();
			HashMap<String, String> props = new HashMap<String, String>();
			for (String decl : css.substring(open + 1, close).split(";")) {
				int colon = decl.indexOf(':');
				if (colon > 0)
					props.put(decl.substring(0, colon).trim().toLowerCase(), decl.substring(colon + 1).trim());
			}
			for (String sel : css.substring(pos, open).split(",")) {
				sel = sel.trim();
				if (sel.length() == 0)
					continue;
				HashMap<String, String> rule = rules_.get(sel);
				if (rule == null)
					rules_.put(sel, rule = new HashMap<String, String>());
				rule.putAll(props);
			}
			pos = close + 1;
		}
	}

	/** The properties of a selector such as ".className"; empty when there is no such rule. */
	public Map<String, String> getPropertyFromClass(String selector) {
		HashMap<String, String> rule = rules_.get(selector);
		return rule == null ? new HashMap<String, String>() : rule;
	}
}
