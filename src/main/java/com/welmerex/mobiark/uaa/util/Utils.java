package com.welmerex.mobiark.uaa.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;

/** Static helpers of the analytics agent: device, app and network facts. */
public class Utils {

	/** level "e", "w", "i" or "d"; printed only in debug mode. */
	public static void printLog(String level, String tag, String msg) {
		if (!Boolean.TRUE.equals(UaaConstants.debugMode)) {
			return;
		}
		if ("e".equals(level)) {
			Log.e(tag, msg);
		} else if ("w".equals(level)) {
			Log.w(tag, msg);
		} else if ("i".equals(level)) {
			Log.i(tag, msg);
		} else {
			Log.d(tag, msg);
		}
	}

	public static long getTime_Long() {
		return System.currentTimeMillis();
	}

	/** Class name of the screen (the context passed in). */
	public static String getActivityName(Context context) {
		return context.getClass().getName();
	}

	/** New session id: MD5 of app key, device id and time. */
	public static String generateSeesion(Context context) throws Exception {
		String s = getAppKey(context) + getDeviceID(context) + getTime_Long();
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** The app is known to the analytics server by its package name. */
	public static String getAppKey(Context context) {
		return context.getPackageName();
	}

	public static String getDeviceID(Context context) {
		String id = tm(context).getDeviceId();
		return id == null ? "" : id;
	}

	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getMCC(Context context) {
		String op = tm(context).getNetworkOperator();
		return op != null && op.length() >= 3 ? op.substring(0, 3) : "";
	}

	public static String getMNC(Context context) {
		String op = tm(context).getNetworkOperator();
		return op != null && op.length() > 3 ? op.substring(3) : "";
	}

	/** "WIFI", "MOBILE" ... of the active network, "unknown" without one. */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "unknown" : info.getTypeName();
	}

	public static String getCurVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
