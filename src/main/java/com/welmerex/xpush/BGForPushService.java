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
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.Services;

import java.net.Socket;

/**
 * Timed (UDP/POLL) push and its keep-alive: each start opens one short connection to the push
 * server (as TCPPushService, reading for OaSetInfo.pushTimeout seconds) and stores what it sends,
 * and sets the timer alarm ("&lt;package&gt;com.fh.xpush.com.welmerex.timer", request code 999) that
 * starts it again every OaSetInfo.pushFrequency_ minutes through EventBroadcastReceiver.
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
		long interval = Global.getOaSetInfo().pushFrequency_ * 60000;
		Intent it = new Intent();
		it.setAction(getPackageName() + "com.fh.xpush.com.welmerex.timer");
		PendingIntent sender = PendingIntent.getBroadcast(this, 999, it, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alrm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alrm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval,
				sender);
		final int timeout = Global.getOaSetInfo().pushTimeout * 1000;
		new Thread() {
			@Override
			public void run() {
				Socket s = null;
				try {
					s = TCPPushService.connect(timeout);
					TCPPushService.receive(BGForPushService.this, s);
				} catch (Exception e) {
					Log.debugMessagePush("xpush---poll: " + e);
				}
				try {
					if (s != null)
						s.close();
				} catch (Exception e) {
				}
			}
		}.start();
		return START_STICKY;
	}
}
