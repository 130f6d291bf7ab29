package com.welmerex.gaea.client.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Window;

import java.util.List;

/**
 * Screen helpers and the client's preferences, kept in the preferences file named after the
 * package (the push code reads the same file).
 */
public class ActivityUtil {

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
	}

	/** The stored value of key, of the type of def (String, Long, Integer, Boolean, Float); def when unset. */
	@SuppressWarnings("unchecked")
	public static <T> T getPreference(Context ctx, String key, T def) {
		SharedPreferences p = prefs(ctx);
		if (!p.contains(key)) {
			return def;
		}
		Object v;
		if (def instanceof Long) {
			v = p.getLong(key, (Long) def);
		} else if (def instanceof Integer) {
			v = p.getInt(key, (Integer) def);
		} else if (def instanceof Boolean) {
			v = p.getBoolean(key, (Boolean) def);
		} else if (def instanceof Float) {
			v = p.getFloat(key, (Float) def);
		} else {
			v = p.getString(key, def == null ? null : def.toString());
		}
		return (T) v;
	}

	public static void savePreference(Context ctx, String key, Object value) {
		SharedPreferences.Editor e = prefs(ctx).edit();
		if (value instanceof Long) {
			e.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			e.putFloat(key, (Float) value);
		} else {
			e.putString(key, value == null ? null : value.toString());
		}
		e.commit();
	}

	/** Must run before setContentView. */
	public static void setNoTitle(Activity a) {
		a.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Free memory in MB. */
	public static long getAvailMemory(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem / (1024 * 1024);
	}

	/** With clean, ends the other apps' background processes to free memory. */
	public static void getMemoryInfo(Context ctx, boolean clean) {
		if (!clean) {
			return;
		}
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
					&& info.pkgList != null) {
				for (String pkg : info.pkgList) {
					if (!pkg.equals(ctx.getPackageName())) {
						am.killBackgroundProcesses(pkg);
					}
				}
			}
		}
	}

	/** Starts a native page screen with extras "target" and "activePageIndex". */
	public static void startActivity(Context ctx, int target, int activePageIndex, Class<?> cls) {
		Intent it = new Intent(ctx, cls);
		it.putExtra("target", target);
		it.putExtra("activePageIndex", activePageIndex);
		if (!(ctx instanceof Activity)) {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(it);
	}
}
