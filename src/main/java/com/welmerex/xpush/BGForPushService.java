package com.welmerex.xpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.xloc.location.Log;
import com.welmerex.xpush.manager.Callback;
import com.welmerex.xpush.manager.Common;
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.WebResponse;

import java.util.LinkedHashMap;

/**
 * Timed (UDP/POLL) push and its keep-alive: each start fetches the waiting messages once
 * (POST &lt;pns&gt;/services/poll with the device's register XML; the reply holds zero or more &lt;doc&gt;
 * elements, stored as TCPPushService does) and sets the timer alarm
 * ("&lt;package&gt;com.fh.xpush.com.welmerex.timer", request code 999) that starts it again every
 * OaSetInfo.pushFrequency_ minutes through EventBroadcastReceiver.
 */
public class BGForPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Services.context == null)
			Services.context = getApplicationContext();
		if (Services.configMng == null)
			Services.configMng = new ConfigMng(this);
		Services.initEventHandle();
		long interval = Global.getOaSetInfo().pushFrequency_ * 60000;
		Intent it = new Intent();
		it.setAction(getPackageName() + "com.fh.xpush.com.welmerex.timer");
		PendingIntent sender = PendingIntent.getBroadcast(this, 999, it, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alrm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alrm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval,
				sender);

		String pns = Services.pushPNSUrl;
		if (pns == null || pns.length() == 0)
			pns = Services.configMng.get("pushPNSUrl");
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		Common.setCommonHeader(headers);
		Services.ajaxMng.post(pns + "/services/poll", headers, TCPPushService.deviceXML("POLL"), false,
				new Callback() {
					public void run(int arg1, int arg2, Object param, Context con) {
						WebResponse rsp = (WebResponse) param;
						Log.debugMessagePush("xpush---poll " + rsp.statusCode);
						if (rsp.statusCode == 200)
							TCPPushService.storeDocs(BGForPushService.this, rsp.body);
					}
				}, Global.getOaSetInfo().pushTimeout * 1000);
		return START_STICKY;
	}
}
