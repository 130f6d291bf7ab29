package com.welmerex.gaea.client.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;

/**
 * The enterprise APN (VPDN) of the settings (apnsetting): added and made the preferred APN at
 * start-up, and the preferred APN saved before (preferId) restored on exit. Apps may change the
 * APN table only below API level 14, so above that only getApnName does anything.
 */
public class ApnAdapter {

	private static final Uri APN_URI = Uri.parse("content://telephony/carriers");
	private static final Uri PREFERAPN_URI = Uri.parse("content://telephony/carriers/preferapn");

	public static int preferId = -1;

	/** Name of the APN of the active mobile connection, lower-case; "" otherwise. */
	public static String getApnName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE
				|| info.getExtraInfo() == null) {
			return "";
		}
		return info.getExtraInfo().toLowerCase();
	}

	/** Id of the preferred APN, -1 if none. */
	public static int getPreferVpnId(Context context) {
		if (Build.VERSION.SDK_INT >= 14) {
			return -1;
		}
		return queryId(context, PREFERAPN_URI, null, null);
	}

	public static void insertVPDN(Context context) {
		OaSetInfo oa = Global.getOaSetInfo();
		if (Build.VERSION.SDK_INT >= 14 || oa.apnApn_.length() == 0) {
			return;
		}
		int id = queryId(context, APN_URI, "apn=?", new String[] { oa.apnApn_ });
		if (id < 0) {
			ContentValues values = new ContentValues();
			values.put("name", oa.apnName_.length() > 0 ? oa.apnName_ : oa.apnApn_);
			values.put("apn", oa.apnApn_);
			values.put("user", oa.apnUser_);
			values.put("password", oa.apnPassword_);
			if (oa.apnType_.length() > 0) {
				values.put("type", oa.apnType_);
			}
			Uri row = context.getContentResolver().insert(APN_URI, values);
			if (row == null) {
				return;
			}
			id = Integer.parseInt(row.getLastPathSegment());
		}
		setPreferApn(context, id);
	}

	public static void restoreAllApn(Context context) {
		if (Build.VERSION.SDK_INT < 14 && preferId >= 0) {
			setPreferApn(context, preferId);
		}
	}

	private static void setPreferApn(Context context, int id) {
		ContentValues values = new ContentValues();
		values.put("apn_id", id);
		context.getContentResolver().update(PREFERAPN_URI, values, null, null);
	}

	private static int queryId(Context context, Uri uri, String where, String[] args) {
		Cursor c = context.getContentResolver().query(uri, new String[] { "_id" }, where, args,
				null);
		if (c == null) {
			return -1;
		}
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}
}
