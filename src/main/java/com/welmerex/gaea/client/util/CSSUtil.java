package com.welmerex.gaea.client.util;

import android.graphics.Color;

/**
 * CSS value parsing shared by the page engine (CSSTable) and the screens.
 */
public class CSSUtil {

	public static int parseColor(String css, int def) {
		return parseColor(css, def, true);
	}

	/**
	 * "#rgb", "#rrggbb", "#aarrggbb", "rgb(r,g,b)", "rgba(r,g,b,a)", "transparent" or a colour
	 * name, as an ARGB int; def when it can't be read. Without withAlpha a colour other than
	 * transparent is made opaque.
	 */
	public static int parseColor(String css, int def, boolean withAlpha) {
		if (css == null) {
			return def;
		}
		String v = css.trim().toLowerCase();
		int color;
		try {
			if (v.equals("transparent")) {
				color = Color.TRANSPARENT;
			} else if (v.startsWith("rgb")) {
				String[] p = v.substring(v.indexOf('(') + 1, v.indexOf(')')).split(",");
				int a = p.length > 3 ? (int) (Float.parseFloat(p[3].trim()) * 255) : 255;
				color = Color.argb(a, Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
						Integer.parseInt(p[2].trim()));
			} else if (v.length() == 4 && v.charAt(0) == '#') {
				color = Color.parseColor("#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2)
						+ v.charAt(3) + v.charAt(3));
			} else {
				color = Color.parseColor(v);
			}
		} catch (RuntimeException e) {
			return def;
		}
		return withAlpha || color == Color.TRANSPARENT ? color : color | 0xff000000;
	}

	/**
	 * A font-size in px: "12px", "12dp"/"12sp", "1.5em" (of the default size) or a plain number
	 * (px); -1 when it can't be read.
	 */
	public static int getFontSize(String css, int style, boolean isNewApp) {
		if (css == null) {
			return -1;
		}
		String v = css.trim().toLowerCase();
		try {
			if (v.endsWith("em")) {
				return Utils.getFontSizeByEm(Double.parseDouble(v.substring(0, v.length() - 2).trim()), isNewApp);
			}
			if (v.endsWith("dp") || v.endsWith("sp")) {
				return Utils.changeDipToPx((int) Float.parseFloat(v.substring(0, v.length() - 2).trim()));
			}
			if (v.endsWith("px")) {
				v = v.substring(0, v.length() - 2).trim();
			}
			return (int) Float.parseFloat(v);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
