/*
 * Static helpers used by the device agent: string and long preferences in one private
 * SharedPreferences file named Global.projectName, checks of the GPS, network, Wi-Fi and Bluetooth
 * state, time strings, tolerant int parsing and gzip decoding. Each state check answers false when
 * the system service or adapter is missing, instead of throwing.
 */
package com.welmerex.mobiark.mdm.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welmerex.mobiark.mdm.os.Global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

/** Static helpers of the device agent: its preferences, device state, times. */
public class Utils {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Global.projectName, Context.MODE_PRIVATE);
	}

	public static String getPreference(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static void savePreference(Context context, String key, String value) {
		// commit writes to disk before returning, so a read straight after sees the new value.
		prefs(context).edit().putString(key, value).commit();
	}

	public static long getPreferenceLong(Context context, String key, long def) {
		return prefs(context).getLong(key, def);
	}

	public static void savePreferenceLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static boolean isGpsOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing location service counts as GPS off.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks whatever network is active, of any type, unlike isConnected below, which asks
		// about one type.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Mobile data connected. */
	public static boolean isNetworkConnect(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean isWifiConnect(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	private static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo reports that type's own state, so Wi-Fi can read as connected while
		// mobile data reads as not connected.
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	public static boolean isBluetoothOpen(Context context) {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		// Devices without a Bluetooth adapter count as Bluetooth off.
		return ba != null && ba.isEnabled();
	}

	/** Current time as "HHmm". */
	public static String getCurrentTime() {
		// For example 14:05 gives "1405". A new formatter is made on each call because
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("HHmm").format(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss" of the given millis, 0 meaning now. */
	public static String getCurrentDateAndTime(long millis) {
		// A millis value of 0 is swapped for the current time, so a caller without a timestamp
		// passes 0.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis == 0L ? System.currentTimeMillis() : millis));
	}

	public static int parseToInt(String s, int def) {
		try {
			// Trimming makes " 12 " give 12; null throws here and "12a" fails to parse, and both
			// return def.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Unzips a gzip body; null when it can't. */
	public static byte[] gzipDecode(byte[] data) {
		try {
			// Data without a gzip header fails already in this constructor, is caught below, and
			// gives null.
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			LogMDM.e("Utils.gzipDecode:" + e.getMessage());
			return null;
		}
	}
}
