package com.welmerex.gaea.client.os;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;

/**
 * Default fonts and colours of the natively drawn dialogs, and the message strings, looked up by
 * name in the app's string resources. Names are matched whatever their case (resource names
 * are lower-case).
 */
public class ResMng {

	public static ResMng gInstance_;

	public static final int DEFAULT_FONT_COLOR = 0xff000000;
	public static final int DEFAULT_ALERT_FONT_COLOR = 0xff333333;
	public static final int DEFAULT_ALERT_TITLE_BGCOLOR = 0xff6689cc;
	public static final int DEFAULT_BORDER_COLOR = 0xff6689cc;
	public static final int DEFAULT_ALERT_BUTTON_BGCOLOR = 0xffe6e6e6;
	public static final int DEFAULT_ALERT_BUTTON_CLICK_BGCOLOR = 0xffb0c4de;
	public static final int DEFAULT_ALERT_BGCOLOR = 0xffffffff;

	public static synchronized ResMng createInstance() {
		if (gInstance_ == null) {
			gInstance_ = new ResMng();
		}
		return gInstance_;
	}

	public Font getFont(int style, int size) {
		return new Font(style, size, DEFAULT_FONT_COLOR);
	}

	public int getFontSize(int size) {
		return size;
	}

	/** The string resource of that name, "" when there is none. */
	public static String getResString(String key) {
		Context context = GaeaMain.getContext();
		int id = context.getResources().getIdentifier(key.toLowerCase(), "string",
				context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}
}
