package com.welmerex.gaea.client.util;

import com.welmerex.gaea.client.os.AppConstant;

/**
 * Client log, written to logcat under the project name only while AppConstant.printLog is on.
 */
public class Log {

	public static void e(String logMe) {
		if (AppConstant.printLog) {
			android.util.Log.e(AppConstant.projectName, logMe);
		}
	}
}
