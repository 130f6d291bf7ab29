/*
 * Turns system broadcasts into status reports sent to a server. For GPS, Bluetooth, connectivity
 * and package add/remove broadcasts, it checks the loaded config and builds HandsetStatus or
 * AppStatus records. A report is built when a hardware item whose config value is "0" is found on,
 * or when a package listed in the config's appMaps is added or removed. Each report is a
 * ReqReportStatusEvt run on a new HttpThread, with MobiDMAgent's handler receiving the result. On
 * a connectivity change, statuses stored in the database go out with the new record, and a
 * "connect-time" preference drops reports that come within 5 seconds of the previous broadcast.
 */
package com.welmerex.mobiark.mdm;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.welmerex.mobiark.mdm.database.MDMDbManager;
import com.welmerex.mobiark.mdm.http.HttpThread;
import com.welmerex.mobiark.mdm.http.event.ReqReportStatusEvt;
import com.welmerex.mobiark.mdm.model.AppStatus;
import com.welmerex.mobiark.mdm.model.HandsetStatus;
import com.welmerex.mobiark.mdm.os.Global;
import com.welmerex.mobiark.mdm.util.LogMDM;
import com.welmerex.mobiark.mdm.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/** 
 * 广播处理
 *
 */
public class MDMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogMDM.i("receive intent action-----" + intent.getAction());
		// The config can be null in a freshly started process, so loading is tried here; every
		// branch below still checks for null rather than assume the load succeeded.
		if (Global.config_ == null) {
			Global.init(context.getApplicationContext());
		}
		if (intent.getAction().equalsIgnoreCase(
				LocationManager.PROVIDERS_CHANGED_ACTION)) {
			// A report is made only when the config's gps value is "0" and GPS is currently open;
			// turning GPS off sends nothing.
			if (Global.config_ != null && "0".equals(Global.config_.gps)
					&& Utils.isGpsOpen(context)) {
				LogMDM.debugMessage("告警信息上报(GPS)");
				HandsetStatus handsetstatus = new HandsetStatus();
				handsetstatus.hardware = "gps";
				handsetstatus.status = "1";
				// Hour, minute, second and millisecond are joined by colons, so two alerts in the
				// same second still get distinct times.
				String sdftime = "yyyy-MM-dd HH:mm:ss:SSS";
				SimpleDateFormat sf = new SimpleDateFormat(sdftime);
				handsetstatus.time = sf.format(System.currentTimeMillis());
				// Holds just the one hardware record; the app list is passed as null because this
				// report carries no app changes.
				ArrayList<HandsetStatus> handsetList = new ArrayList<HandsetStatus>(
						1);
				handsetList.add(handsetstatus);
				ReqReportStatusEvt reportStatusReq = new ReqReportStatusEvt(
						handsetList, null);
				// The request runs on its own thread so the broadcast callback returns at once;
				// the reply goes to the agent's handler, not back here.
				HttpThread httptrhead = new HttpThread(MobiDMAgent
						.getMobiDMAgent(context.getApplicationContext())
						.getHandler(), reportStatusReq);
				httptrhead.start();
			}
		} else if (intent.getAction().equalsIgnoreCase(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (Global.config_ != null
					&& Utils.isNetworkAvailable(context)) {
				// Debounce: the stored time defaults to 0, so the first broadcast always passes.
				// Example: broadcasts at 10000 and 13000 ms give 3000 < 5000, so the second is
				// skipped. The stored time still moves to 13000, so a burst of broadcasts each
				// under 5 s apart keeps skipping.
				long lasttime = Utils.getPreferenceLong(context,
						"connect-time", 0);
				long currenttime = System.currentTimeMillis();
				if (currenttime - lasttime < 5000) {
					LogMDM.debugMessage("正在上报,取消本次上报");
					Utils.savePreferenceLong(context,
							"connect-time", currenttime);
				} else {
					Utils.savePreferenceLong(context,
							"connect-time", currenttime);
					// Statuses kept in the database are read here and sent with any new alert; the
					// database is closed before the request thread starts.
					ArrayList<HandsetStatus> dbHandsetList = MDMDbManager
							.getInstance(context).queryAllHandsetStatus();
					ArrayList<AppStatus> dbAppList = MDMDbManager
							.getInstance(context).queryAllAppStatus();
					MDMDbManager.getInstance(context)
							.closeDataBase();
					// Network is checked before wifi: when both config values are "0" and both
					// checks pass, only the network record is added. New records go to index 0,
					// ahead of the stored ones.
					if ("0".equals(Global.config_.network)
							&& Utils.isNetworkConnect(context)) {
						LogMDM.debugMessage("告警信息上报(Network)");
						HandsetStatus handsetstatus = new HandsetStatus();
						handsetstatus.hardware = "network";
						handsetstatus.status = "1";
						String sdftime = "yyyy-MM-dd HH:mm:ss:SSS";
						SimpleDateFormat sf = new SimpleDateFormat(
								sdftime);
						handsetstatus.time = sf
								.format(System.currentTimeMillis());
						dbHandsetList.add(0, handsetstatus);
					} else if ("0".equals(Global.config_.wifi)
							&& Utils.isWifiConnect(context)) {
						LogMDM.debugMessage("告警信息上报(Wifi)");
						HandsetStatus handsetstatus = new HandsetStatus();
						handsetstatus.hardware = "wifi";
						handsetstatus.status = "1";
						String sdftime = "yyyy-MM-dd HH:mm:ss:SSS";
						SimpleDateFormat sf = new SimpleDateFormat(
								sdftime);
						handsetstatus.time = sf
								.format(System.currentTimeMillis());
						dbHandsetList.add(0, handsetstatus);
					}
					// Sends only when at least one record exists; with an empty database and no
					// alert, nothing is sent, but connect-time was already updated.
					if (dbHandsetList.size() + dbAppList.size() > 0) {
						ReqReportStatusEvt reportStatusReq = new ReqReportStatusEvt(
								dbHandsetList, dbAppList);
						HttpThread httptrhead = new HttpThread(
								MobiDMAgent.getMobiDMAgent(
										context.getApplicationContext())
										.getHandler(), reportStatusReq);
						httptrhead.start();
					}
				}
			}
		} else if (intent.getAction().equalsIgnoreCase(
				BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// Same rule as GPS: a report only when the config's bluetooth value is "0" and
			// Bluetooth is found open.
			if (Global.config_ != null
					&& "0".equals(Global.config_.bluetooth)
					&& Utils.isBluetoothOpen(context)) {
				LogMDM.debugMessage("告警信息上报(Bluetooth)");
				HandsetStatus handsetstatus = new HandsetStatus();
				handsetstatus.hardware = "bluetooth";
				handsetstatus.status = "1";
				String sdftime = "yyyy-MM-dd HH:mm:ss:SSS";
				SimpleDateFormat sf = new SimpleDateFormat(sdftime);
				handsetstatus.time = sf.format(System.currentTimeMillis());
				ArrayList<HandsetStatus> handsetList = new ArrayList<HandsetStatus>(
						1);
				handsetList.add(handsetstatus);
				ReqReportStatusEvt reportStatusReq = new ReqReportStatusEvt(
						handsetList, null);
				HttpThread httptrhead = new HttpThread(MobiDMAgent
						.getMobiDMAgent(context.getApplicationContext())
						.getHandler(), reportStatusReq);
				httptrhead.start();
			}
		} else if (intent.getAction().equalsIgnoreCase(
				Intent.ACTION_PACKAGE_ADDED)) {
			// The data string has the form "package:<name>"; the prefix is removed so the name can
			// match the keys of appMaps.
			String packageName = intent.getDataString();
			if (packageName.startsWith("package:")) {
				packageName = packageName.substring("package:".length());
			}
			// Only packages present as keys in appMaps are reported; any other install is ignored.
			if (Global.config_ != null && Global.config_.appMaps != null
					&& Global.config_.appMaps.containsKey(packageName)) {
				LogMDM.debugMessage("告警信息上报(监控应用被安装)");
				AppStatus appalarm = new AppStatus();
				appalarm.appid = packageName;
				// operator "1" marks an install here, and "2" marks a removal in the branch below.
				appalarm.operator = "1";
				String sdftime = "yyyy-MM-dd HH:mm:ss:SSS";
				SimpleDateFormat sf = new SimpleDateFormat(sdftime);
				appalarm.time = sf.format(System.currentTimeMillis());
				ArrayList<AppStatus> alarmList = new ArrayList<AppStatus>(1);
				alarmList.add(appalarm);
				ReqReportStatusEvt reportStatusReq = new ReqReportStatusEvt(
						null, alarmList);
				HttpThread httptrhead = new HttpThread(MobiDMAgent
						.getMobiDMAgent(context.getApplicationContext())
						.getHandler(), reportStatusReq);
				httptrhead.start();
			}
		} else if (intent.getAction().equalsIgnoreCase(
				Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getDataString();
			if (packageName.startsWith("package:")) {
				packageName = packageName.substring("package:".length());
			}
			if (Global.config_ != null && Global.config_.appMaps != null
					&& Global.config_.appMaps.containsKey(packageName)) {
				LogMDM.debugMessage("告警信息上报(监控应用被卸载)");
				AppStatus appalarm = new AppStatus();
				appalarm.appid = packageName;
				appalarm.operator = "2";
				String sdftime = "yyyy-MM-dd HH:mm:ss:SSS";
				SimpleDateFormat sf = new SimpleDateFormat(sdftime);
				appalarm.time = sf.format(System.currentTimeMillis());
				ArrayList<AppStatus> alarmList = new ArrayList<AppStatus>(1);
				alarmList.add(appalarm);
				ReqReportStatusEvt reportStatusReq = new ReqReportStatusEvt(
						null, alarmList);
				HttpThread httptrhead = new HttpThread(MobiDMAgent
						.getMobiDMAgent(context.getApplicationContext())
						.getHandler(), reportStatusReq);
				httptrhead.start();
			}
		}
	}
}
