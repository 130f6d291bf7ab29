package com.welmerex.gaea.client.nativeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.os.AppDataInfo;

/**
 * One-shot receiver registered when the system uninstall of a native app is started. The removed
 * app is dropped from NativeAppManger (its downloaded package too) on whatever screen registered
 * it; html.emp.AppUninstallBroadCastReceiver only acts on EMP screens and AppManager's list.
 */
public class AppUninstallBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String pkg = intent.getDataString().replace("package:", "").trim();
		for (AppDataInfo info : NativeAppManger.getInstance().getInstalledWidgets()) {
			if (info.apppackage.equals(pkg)) {
				NativeAppManger.getInstance().removeWidget(info.appid_, info.version_, context);
				break;
			}
		}
		try {
			context.unregisterReceiver(this);
		} catch (Exception e) {
		}
	}
}
