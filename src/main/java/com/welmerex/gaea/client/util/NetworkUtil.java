package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * Whether a network of the given ConnectivityManager type (0 mobile, 1 Wi-Fi) is connected
	 * (connectedOnly, as every caller asks) or at least available.
	 */
	public static boolean isNetworkAvailable(Activity activity, boolean connectedOnly, int type) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(type);
		if (info == null) {
			return false;
		}
		return connectedOnly ? info.isConnected() : info.isAvailable();
	}
}
