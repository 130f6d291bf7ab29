/*
 * Repeating location task, in its own process. onCreate loads LocTaskInfo, takes the wake lock and
 * arms an alarm that starts this service again. Each onStartCommand, the first start and every
 * alarm, drops any pending request and asks each enabled provider for one fix. The listener keeps
 * the first fix that arrives and unregisters itself, so each round stores at most one location.
 */
package com.welmerex.xloc.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.welmerex.xloc.location.Log;
import com.welmerex.xloc.model.LocTaskInfo;

/**
 * Location task, in its own process: every LocTaskInfo.interval_ an alarm starts this service
 * again, and each start asks the enabled providers (GPS, network) for one fix. The fix is kept in
 * LocTaskInfo.location_ and logged. A partial wake lock is held while the service lives.
 */
public class LocalService extends Service {
	private PowerManager.WakeLock wakeLock;
	private LocationManager lm;

	private LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location loc) {
			LocTaskInfo.getGlobal().location_ = loc;
			Log.debugMessage("location " + loc.getProvider() + " " + loc.getLatitude() + "," + loc.getLongitude()
					+ " accuracy " + loc.getAccuracy() + " time " + loc.getTime());
			// Removing the listener also cancels the other provider's pending single update, so
			// only the first fix of the round, GPS or network, is stored.
			lm.removeUpdates(this);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LocTaskInfo.getGlobal().init(this);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LocalService.class.getName());
		wakeLock.acquire();
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		long interval = LocTaskInfo.getGlobal().interval_;
		Intent i = new Intent(this, LocalService.class);
		i.setAction("osboot");
		// The same intent and request code 0 give back the same PendingIntent, so when onCreate
		// runs again setRepeating replaces the alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The elapsed-time clock ignores wall-clock changes, and WAKEUP fires even while the
		// device sleeps. With an interval of 300000 ms, the first start comes five minutes after
		// creation and then every five minutes.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pi);
		Log.debugMessage("LocalService start, interval " + interval);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Clears any request still waiting from the last round, so at most one request per
			// provider is outstanding.
			lm.removeUpdates(listener);
			for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (lm.isProviderEnabled(p))
					lm.requestSingleUpdate(p, listener, Looper.getMainLooper());
			}
		} catch (Exception e) {
			// no permission or no provider: nothing to take this time
			Log.debugMessage("LocalService no fix: " + e.getMessage());
		}
		// START_STICKY has the system recreate the service after killing it, which runs onCreate
		// again and re-arms the alarm.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		lm.removeUpdates(listener);
		// The isHeld check avoids releasing a lock that is not held, which throws.
		if (wakeLock.isHeld())
			wakeLock.release();
		super.onDestroy();
	}
}
