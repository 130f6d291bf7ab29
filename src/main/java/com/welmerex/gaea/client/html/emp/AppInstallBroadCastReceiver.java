/*
 * Completes a pending app install once the system reports a package. The receiver matches the
 * package name from the intent against installed widgets flagged waitInstall, clears the flag,
 * deletes the downloaded APK and posts an install report to the server. Only the first match is
 * handled. When the receiving context is EmpAppManagerActivity, AppManager observers are also
 * notified so that screen refreshes. The receiver unregisters itself after any broadcast, matched
 * or not.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.HttpRequestEvent;
import com.welmerex.gaea.client.logupload.ums.common.CommonUtil;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.net.Http;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInstallBroadCastReceiver extends BroadcastReceiver {
	/**
	 * Sent as applicationoldversion in the report; it stays an empty string unless a caller
	 * assigns it before the broadcast arrives.
	 */
	public String oldAppversion = "";

	@Override
	public void onReceive(Context context, Intent intent) {

		String dataString = intent.getDataString();
		// The data string has the form package:<name>, so package:com.example.app becomes
		// com.example.app, which is then compared with apppackage.
		dataString = dataString.replace("package:", "");
		dataString = dataString.trim();
		if (context instanceof EmpAppManagerActivity) {
			ArrayList<AppDataInfo> widgetList = AppManager.getInstance()
					.getInstalledWidgets();
			Iterator<AppDataInfo> it = widgetList.iterator();
			while (it.hasNext()) {
				AppDataInfo tmpAppData = it.next();
				if (tmpAppData.waitInstall
						&& tmpAppData.apppackage.equals(dataString)) {
					tmpAppData.waitInstall = false;
					// A failed delete is ignored, and the observers and the report still follow.
					try {
						String filepath = Utils.getEmpAppDir(tmpAppData.appid_)
								+ "application.apk";
						File file = new File(filepath);
						file.delete();
					} catch (Exception e) {
					}
					// Lets the manager screen redraw this widget now that it is no longer waiting
					// for install.
					AppManager.getInstance().notifyObservers();
					installReport(tmpAppData);
					break;
				}
			}
		} else {
			ArrayList<AppDataInfo> widgetList = AppManager.getInstance()
					.getInstalledWidgets();
			Iterator<AppDataInfo> it = widgetList.iterator();
			while (it.hasNext()) {
				AppDataInfo tmpAppData = it.next();
				if (tmpAppData.waitInstall
						&& tmpAppData.apppackage.equals(dataString)) {
					tmpAppData.waitInstall = false;

					String filepath = Utils.getEmpAppDir(tmpAppData.appid_)
							+ "application.apk";
					File file = new File(filepath);
					if (file.exists()) {
						try {
							file.delete();
						} catch (Exception e) {
						}
					}
					installReport(tmpAppData);
					break;
				}
			}
		}
		// unregisterReceiver throws if this receiver is not registered on this context; the
		// exception is swallowed so both branches end quietly.
		try {
			context.unregisterReceiver(this);
		} catch (Exception e) {

		}
	}

	public void installReport(AppDataInfo appInfo) {
		new Build();
		HttpRequestEvent httpEvent = new HttpRequestEvent();
		httpEvent.reqMethod_ = Http.HttpMethod.POST;
		httpEvent.severUrl_ = Global.getGlobal().getEmpServerUrl(1011);
		httpEvent.httpHeader_.put("User-Agent", "GAEA-Client");
		httpEvent.httpHeader_.put("cmd", "APPUPDATEREPORT");
		httpEvent.httpHeader_.put("Accept-Encoding", "gzip");

		JSONObject rootestObj = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject updateObj = new JSONObject();
		try {
			updateObj.put("ecid", Global.getOaSetInfo().ec_);
			updateObj.put("loginname", Global.getOaSetInfo().account);
			updateObj.put("esn", Global.getGlobal().imei_);
			updateObj.put("imsi", Global.getGlobal().imsi_);
			updateObj.put("hsetname", android.os.Build.MANUFACTURER);
			updateObj.put("hsetmodel", Global.getGlobal().phoneModel_);
			updateObj.put("wifimac", Global.getGlobal().deviceMac_);
			updateObj.put("ostype", "android");
			updateObj.put(
					"ispad",
					Global.getGlobal().getDeviceType().equals("pad") ? "1"
							: "0");
			updateObj.put("osversion", Global.getGlobal().osVersion_);
			updateObj.put("clientid", Utils.getClientID());
			updateObj.put("applicationid", appInfo.appid_);
			// The pattern puts two spaces between the date part and the time part, and the time is
			// taken in the device's default zone.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			Date beginTime = Calendar.getInstance().getTime();
			String dateString = format.format(beginTime);
			updateObj.put("createtime", dateString);
			updateObj.put("applicationname", appInfo.name_);
			updateObj.put("applicationversion", appInfo.version_);
			updateObj.put("applicationoldversion", oldAppversion);

			String networkType = "";
			// The network type comes from CommonUtil when the first availability check passes, is
			// "wifi" when only the second passes, and is empty when neither passes; both checks
			// cast GaeaMain.context_ to Activity.
			if (NetworkUtil.isNetworkAvailable((Activity) GaeaMain.context_,
					true, 0)) {
				networkType = CommonUtil.getNetworkType(GaeaMain.context_);
			} else if (NetworkUtil.isNetworkAvailable(
					(Activity) GaeaMain.context_, true,
					1)) {
				networkType = "wifi";
			}

			updateObj.put("networktype", networkType);
			updateObj.put("clientversion", "1.0.0");
			array.put(updateObj);
			rootestObj.put("appupdateinfo", array);
			rootestObj.put("version", "1.0.0.0");
		} catch (JSONException jse) {
		}
		// After a JSONException the body is posted partly filled, and it has no appupdateinfo if
		// the failure came before the array was attached.
		httpEvent.requestData = rootestObj;
		EventManager.getInstance().postEvent(1,
				httpEvent, GaeaMain.getContext());

	}

}
