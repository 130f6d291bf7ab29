/*
 * Inserts APN rows into the system telephony carriers provider, and only on platform versions
 * below API level 14; on newer versions the method does nothing. The carrier codes come from the
 * SIM subscriber ID and are written into every row. Each map value becomes one inserted row.
 */
package com.welmerex.mobiark.mdm.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welmerex.mobiark.mdm.model.ApnInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApnUtils {
	
	public static void addApninfo(Context context,HashMap<String,ApnInfo> apnMap) {
		
		if(Build.VERSION.SDK_INT<14){
		String MCC_ = "";
		String MNC_ = "";
		String NUMERIC_ = "";
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		// With no subscriber ID available, nothing is inserted.
		if (imsi == null)
			return;
		// The first five IMSI digits pick the codes. For example, "46001..." gives MCC "460", MNC
		// "01" and numeric "46001". Any other prefix leaves all three as empty strings, and rows
		// are still inserted with those values.
		if (imsi.startsWith("46000")) {
			MCC_ = "460";
			MNC_ = "00";
			NUMERIC_ = "46000";
		} else if (imsi.startsWith("46001")) {
			MCC_ = "460";
			MNC_ = "01";
			NUMERIC_ = "46001";
		} else if (imsi.startsWith("46002")) {
			MCC_ = "460";
			MNC_ = "02";
			NUMERIC_ = "46002";
		} else if (imsi.startsWith("46003")) {
			MCC_ = "460";
			MNC_ = "03";
			NUMERIC_ = "46003";
		}
		ApnInfo apninfo;
		Iterator<Map.Entry<String, ApnInfo>> iter = apnMap.entrySet().iterator();
		// Map keys are ignored; only the values are read.
		while (iter.hasNext()) {
			Map.Entry<String,ApnInfo> entry = (Map.Entry<String,ApnInfo>) iter
					.next();
			apninfo= (ApnInfo) entry.getValue();
			ContentValues values = new ContentValues();
			values.put("name", apninfo.name);
			// The entry's name is stored as both the display name and the APN string.
			values.put("apn", apninfo.name);
			values.put("user", apninfo.account);
			values.put("password", apninfo.pwd);
			values.put("proxy", apninfo.proxyip);
			values.put("port", apninfo.proxyport);
			values.put("mcc", MCC_);
			values.put("mnc", MNC_);

			values.put("numeric", NUMERIC_);
			context.getContentResolver().insert(
					Uri.parse("content://telephony/carriers"), values);
		}
		}
	}
}
