/*
 * Builds a ConfigInfo from policy JSON and reads the stored policy back. parse fills the fields
 * with defaults, and loadSetting reads the saved file and hands its text to parse, so a policy
 * from disk and one from the server go through the same mapping.
 */
package com.welmerex.mobiark.mdm.model;

import android.content.Context;

import com.welmerex.mobiark.mdm.os.Global;
import com.welmerex.mobiark.mdm.util.LogMDM;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The policy from the management server, a JSON object: hardware rules camera, gps, network, wifi,
 * bluetooth ("0" = forbidden), password rule length and complexity ("1" digits, "2" digits and
 * letters, "3" complex), report address mdmurl, watched apps {"appMaps":{package:name}} and APN
 * entries {"apnMaps":{key:{name,account,pwd,proxyip,proxyport}}}.
 */
public class ConfigInfo {
	public String camera;
	public String gps;
	public String network;
	public String wifi;
	public String bluetooth;
	public String length;
	public String complexity;
	public String mdmurl;
	public HashMap<String, String> appMaps;
	public HashMap<String, ApnInfo> apnMaps;

	public static ConfigInfo parse(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		ConfigInfo c = new ConfigInfo();
		// A missing hardware key defaults to "1", which is not the forbidding "0", so that
		// hardware stays allowed.
		c.camera = json.optString("camera", "1");
		c.gps = json.optString("gps", "1");
		c.network = json.optString("network", "1");
		c.wifi = json.optString("wifi", "1");
		c.bluetooth = json.optString("bluetooth", "1");
		// Missing password rules and report address become "", not null.
		c.length = json.optString("length", "");
		c.complexity = json.optString("complexity", "");
		c.mdmurl = json.optString("mdmurl", "");
		// appMaps and apnMaps stay null when their key is absent or not an object, so callers get
		// null rather than an empty map.
		JSONObject apps = json.optJSONObject("appMaps");
		if (apps != null) {
			c.appMaps = new HashMap<String, String>();
			for (Iterator<String> it = apps.keys(); it.hasNext();) {
				String k = it.next();
				// optString turns a non-string value into its text, for example 5 becomes "5".
				c.appMaps.put(k, apps.optString(k));
			}
		}
		JSONObject apns = json.optJSONObject("apnMaps");
		if (apns != null) {
			c.apnMaps = new HashMap<String, ApnInfo>();
			for (Iterator<String> it = apns.keys(); it.hasNext();) {
				String k = it.next();
				// getJSONObject throws when an entry is not an object, which fails the whole parse
				// rather than skipping that entry.
				JSONObject a = apns.getJSONObject(k);
				ApnInfo apn = new ApnInfo();
				apn.name = a.optString("name");
				apn.account = a.optString("account");
				apn.pwd = a.optString("pwd");
				apn.proxyip = a.optString("proxyip");
				apn.proxyport = a.optString("proxyport");
				c.apnMaps.put(k, apn);
			}
		}
		return c;
	}

	/** Reads the stored policy file; null when there is none or it can't be read. */
	public static ConfigInfo loadSetting(Context context) {
		File f = new File(Global.getFileRootPath() + Global.configname);
		if (!f.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			// The buffer is sized to the file length, and the loop stops at end of stream, so n
			// counts only the bytes actually read if the file shrank in between.
			byte[] b = new byte[(int) f.length()];
			int n = 0;
			while (n < b.length) {
				int r = in.read(b, n, b.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			in.close();
			return parse(new String(b, 0, n, "UTF-8"));
		} catch (Exception e) {
			LogMDM.e("ConfigInfo.loadSetting:" + e.getMessage());
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
			return null;
		}
	}
}
