package com.welmerex.mobiark.uaa.util;

public class UaaConstants {
	/** Logs of the agent go to logcat only in debug mode. */
	public static Boolean debugMode = false;
	/** Upload address (report URL + "/uaaup"); "" until set. */
	public static String Url = "";
	/** Local record store, in the app's files folder. */
	public static final String RECORD_FILE = "mobiark_uaa.json";
}
