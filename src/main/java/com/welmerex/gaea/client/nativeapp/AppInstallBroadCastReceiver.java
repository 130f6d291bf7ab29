package com.welmerex.gaea.client.nativeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.os.AppDataInfo;

/**
 * One-shot receiver registered just before a native app's package installer is started. It marks
 * the matching app installed and refreshes the screen it was registered on. Unlike
 * html.emp.AppInstallBroadCastReceiver it works on NativeAppManger's list and reports nothing to
 * the EMP server.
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
