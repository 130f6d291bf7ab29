package com.welmerex.gaea.client.nativeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.os.AppDataInfo;

/**
 * One-shot receiver registered just before a native app's package installer is started. It marks
 * the matching app installed, reports the install (APPUPDATEREPORT, as
 * html.emp.AppInstallBroadCastReceiver does) and refreshes the screen it was registered on. Unlike
 * that one it works on NativeAppManger's list.
 */
public class AppInstallBroadCastReceiver extends BroadcastReceiver {
	/** Version of the package before this install ("" when it was not installed). */
	public String oldAppversion = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		String pkg = intent.getDataString().replace("package:", "").trim();
		for (AppDataInfo info : NativeAppManger.getInstance().getInstalledWidgets()) {
			if (info.apppackage.equals(pkg)) {
				info.waitInstall = false;
				info.hasInstall = true;
				// reported with the version it replaced, as the EMP client reports its installs
				com.welmerex.gaea.client.html.emp.AppInstallBroadCastReceiver report = new com.welmerex.gaea.client.html.emp.AppInstallBroadCastReceiver();
				report.oldAppversion = oldAppversion;
				report.installReport(info);
				break;
			}
		}
		if (context instanceof NativeCategoryDetailActivity) {
			((NativeCategoryDetailActivity) context).refresh();
		} else if (context instanceof NativeAppDetialActivity) {
			((NativeAppDetialActivity) context).downloadCompleted();
		}
		try {
			context.unregisterReceiver(this);
		} catch (Exception e) {
		}
	}
}
