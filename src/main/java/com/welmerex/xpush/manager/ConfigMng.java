package com.welmerex.xpush.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push settings kept in the package's preferences. They are written in one process (push
 * registration) and read in another, so the file is opened for multi-process use.
 */
public class ConfigMng {
	private SharedPreferences settings;

	@SuppressWarnings("deprecation")
	public ConfigMng(Context context) {
		settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
	}

	public String get(String key) {
		return settings.getString(key, "");
	}
}
