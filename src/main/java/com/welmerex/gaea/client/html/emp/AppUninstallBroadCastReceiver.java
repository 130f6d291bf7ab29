/*
 * Removes an installed widget when the system reports that its package was removed, but only while
 * one of three app screens is the receiving context. The first widget with apptype "2" and a
 * matching package is removed through AppManager. The receiver then unregisters itself and ignores
 * any failure from doing so.
 */
package com.welmerex.gaea.client.html.emp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.os.AppDataInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class AppUninstallBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String dataString = intent.getDataString();
		// Strips the package: prefix so the remaining name can match apppackage.
		dataString = dataString.replace("package:", "");
		dataString = dataString.trim();
		if (context instanceof EmpAppManagerActivity || context instanceof EmpAppLocalDetialActivity || context instanceof EmpWorkSpaceActivity) {
			ArrayList<AppDataInfo> widgetList = AppManager.getInstance()
					.getInstalledWidgets();
			Iterator<AppDataInfo> it = widgetList.iterator();
			while (it.hasNext()) {
				AppDataInfo tmpAppData = it.next();
				if (tmpAppData.apptype.equals("2")
						&& tmpAppData.apppackage.equals(dataString)) {
					AppManager.getInstance().removeWidget(tmpAppData.appid_,
							null, GaeaMain.context_, true);
					break;
				}
			}
		}
		try {
			context.unregisterReceiver(this);
		} catch (Exception e) {

		}
	}
}
