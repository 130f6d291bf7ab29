/*
 * Holds process-wide static state for the service: a device identifier, two string preferences, a
 * storage root path and a cached configuration. init fills them in a fixed order. The root path
 * and the configuration are computed once and reused, while the identifier and the two preferences
 * are read again on every call to their loaders.
 */
package com.welmerex.mobiark.mdm.os;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.welmerex.mobiark.mdm.model.ConfigInfo;
import com.welmerex.mobiark.mdm.util.Utils;

public class Global {

	public static String ecid_;
	public static String esn_;
	public static String backurl_;
	public static boolean printLog = true;

	static public String projectName = "MDMService";
	static public String configname = "config";
	static public String fileRootPath_;
	static public ConfigInfo config_;

	public static void init(Context context) {

		getFileRootPath();
		loadESN(context);
		loadEcid(context);
		loadUrl(context);
		loadConfig(context);
	}

	public static String getFileRootPath() {

		// Built lazily, and rebuilt if it is blank. Example: with external storage at /sdcard and
		// "/" as the separator, the result is /sdcard/MDMService/.
		if (fileRootPath_ == null || fileRootPath_.trim().length() == 0) {
			String mSdCardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			fileRootPath_ = mSdCardPath
					+ System.getProperty("file.separator") + projectName + "/";
		}

		return fileRootPath_;
	}

	public static String loadESN(Context context) {
		TelephonyManager tmManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		esn_ = tmManager.getDeviceId();
		// The fallback is only returned; esn_ keeps the device's value
		return esn_ == null ? "s00000000000004" : esn_;
	}

	public static String loadEcid(Context context) {
		ecid_ = Utils.getPreference(context, "ecid", "");
		return ecid_;
	}

	public static String loadUrl(Context context) {
		backurl_ = Utils.getPreference(context, "url", "");
		return backurl_;
	}

	public static ConfigInfo loadConfig(Context context) {
		// Only the first call loads the configuration, and later calls return the same cached
		// object.
		if (Global.config_ == null) {
			Global.config_ = ConfigInfo.loadSetting(context);
		}
		return config_;
	}


}
