package com.welmerex.xpush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.xloc.location.Log;
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.ui.WizardSubscribePage;

/**
 * The push process (":push"). A start ("osboot") registers with the push server, holding a partial
 * wake lock; the reply chooses the delivery (WizardSubscribePage) and starts this service again
 * with "relesseWakeLock", which lets the lock go.
 */
public class BackgroundService extends Service {
	private PowerManager.WakeLock wakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Services.context = getApplicationContext();
		Services.configMng = new ConfigMng(this);
		Services.initEventHandle();
		Global.getGlobal().init(this, 0, true);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, BackgroundService.class.getName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra("relesseWakeLock", false)) {
			if (wakeLock.isHeld())
				wakeLock.release();
		} else {
			if (!wakeLock.isHeld())
				wakeLock.acquire();
			Log.debugMessagePush("xpush---BackgroundService register");
			new WizardSubscribePage(this).isStartPush();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (wakeLock.isHeld())
			wakeLock.release();
		super.onDestroy();
	}
}
