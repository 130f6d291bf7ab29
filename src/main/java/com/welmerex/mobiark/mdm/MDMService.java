/*
 * Runs one collection pass each time the service is created. onCreate takes a partial wake lock,
 * registers a repeating wakeup alarm that restarts this service every collectfreq ms, and
 * schedules MDMTimerTask 10 ms later. The task reads stored handset and app statuses and, when any
 * exist and a config is loaded, sends them through HttpThread. reqhandler passes the reply to
 * MobiDMAgent's handler and then stops the service; with nothing to send, the task stops it
 * directly. onDestroy cancels the timer and releases the wake lock, so the CPU is held only from
 * creation to stop.
 */
package com.welmerex.mobiark.mdm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.welmerex.mobiark.mdm.database.MDMDbManager;
import com.welmerex.mobiark.mdm.http.HttpThread;
import com.welmerex.mobiark.mdm.http.event.ReqReportStatusEvt;
import com.welmerex.mobiark.mdm.model.AppStatus;
import com.welmerex.mobiark.mdm.model.HandsetStatus;
import com.welmerex.mobiark.mdm.os.Global;
import com.welmerex.mobiark.mdm.util.LogMDM;
import com.welmerex.mobiark.mdm.util.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/** service后台运行任务，alarm机制 */
public class MDMService extends Service {
	/**
	 * 
	 * 60000 毫秒，一分钟
	 */
	private final static int UNIT_FREQUENCE = 60000;
	/**
	 * Acquired in onCreate and released in onDestroy, spanning one collection pass.
	 */
	PowerManager.WakeLock wakeLock = null;// CPU锁

	/**
	 * 数据采集频率，默认是 五分钟,300000 毫秒
	 */
	private long collectfreq = 300000;
	/**请求处理器 */
	private Handler reqhandler = null;
	/**运行任务 */
	private Timer mdmTaskTimer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					MDMService.class.getName());
		}
		if (this.wakeLock != null) {
			this.wakeLock.acquire();
		}
		// The same service PendingIntent is used each time, so this replaces any earlier alarm and
		// restarts the period from now.
		setNewAlarmTask(collectfreq);
		LogMDM.debugMessage("开始运行......");
		// Must run before the task is scheduled, because the task passes reqhandler to HttpThread;
		// created in onCreate, the Handler binds to the main thread's looper.
		initHandler();
		if (mdmTaskTimer == null) {
			mdmTaskTimer = new Timer();
			mdmTaskTimer.schedule(new MDMTimerTask(), 10);
		} else {
			mdmTaskTimer.schedule(new MDMTimerTask(), 10);
		}
	}

	/**
	 * Runs on the Timer's background thread, so the database reads and the stopSelf call happen
	 * off the main thread.
	 */
	private class MDMTimerTask extends TimerTask {
		public MDMTimerTask() {
		}

		/** 上报MDMReceiver存下的状态，同其网络恢复时的上报；无可上报时本次结束 */
		@Override
		public void run() {
			if (Global.config_ == null) {
				Global.init(getApplicationContext());
			}
			ArrayList<HandsetStatus> dbHandsetList = MDMDbManager
					.getInstance(MDMService.this).queryAllHandsetStatus();
			ArrayList<AppStatus> dbAppList = MDMDbManager
					.getInstance(MDMService.this).queryAllAppStatus();
			MDMDbManager.getInstance(MDMService.this).closeDataBase();
			if (Global.config_ != null
					&& dbHandsetList.size() + dbAppList.size() > 0) {
				new HttpThread(reqhandler, new ReqReportStatusEvt(
						dbHandsetList, dbAppList)).start();
			} else {
				stopSelf();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// No work is done here: collection happens only in onCreate, so an alarm firing while the
		// service is still alive starts no new pass.
		return START_STICKY;// 进程被系统杀死后，系统会重建service
	}

	private void initHandler() {

		reqhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 上报成功的状态从库中删除，失败的保留，同代理的处理
				MobiDMAgent.getMobiDMAgent(getApplicationContext())
						.getHandler().handleMessage(msg);
				// 本次采集结束（释放CPU锁），闹钟到时重建服务再次采集
				stopSelf();
			}
		};
	}

	/**
	 * 设置新的任务
	 * 
	 * @param interval
	 *            任务间隔
	 */
	private void setNewAlarmTask(long interval) {
		// ELAPSED_REALTIME_WAKEUP wakes the device; with the default 300000 ms, the first start
		// comes five minutes from now, then every five minutes.
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, MDMService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
				0);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + interval, interval,
				pendingIntent);
	}

	/** 关闭闹钟服务 */
	private void cancelTask() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Built with the same component and request code 0 as the scheduling methods, so the
		// PendingIntent matches and cancel removes that alarm.
		Intent intent = new Intent(this, MDMService.class);
		PendingIntent sender = PendingIntent
				.getService(this, 0, intent, 0);
		am.cancel(sender);
		sender.cancel();
	}

	/**
	 * 按指定时间重新安排重复任务
	 * 
	 * @param timef
	 *            开始时间
	 * @param interval
	 *            任务间隔
	 */
	private void resetLocTask(String timef, long interval) {
		long off = getTaskTimeOffSet(timef);
		// Example: a target 30 s away gives off = 30000, which is raised to 60000, so the first
		// run is one minute out.
		if (off < UNIT_FREQUENCE) {// 任务设定时间小于 一分钟，则安排一分钟后开始
			off = UNIT_FREQUENCE;
		}
		LogMDM.debugMessage("安排下次运行时间间隔毫秒:" + off);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, MDMService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
				0);

		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + off, interval, pendingIntent);
	}

	/**
	 * 计算时间差值 单位是毫秒
	 * 
	 * @param timef
	 *            格式HHmm
	 */
	private static long getTaskTimeOffSet(String timef) {
		// Only the first four characters of timef are read, as HHmm, so timef must have at least
		// four. Example: "0830" gives 8*60+30 = 510 minutes since midnight.
		String am = timef.substring(0, 4);
		int startoff = Integer.valueOf(am);
		startoff = (startoff / 100) * 60 + startoff % 100;
		String cm = Utils.getCurrentTime();
		// The current time is parsed the same way. Example: "2200" gives 1320; since 1320-510 ≥ 0,
		// off = 510+(1440-1320) = 630 minutes, i.e. 37,800,000 ms. An equal time is scheduled a
		// full day later.
		int off = Integer.valueOf(cm);
		off = (off / 100) * 60 + off % 100;
		if (off - startoff < 0) {// 当前时间早于开始时间
			off = startoff - off;
		} else {// 当前时间不早于开始时间，安排到次日
			off = startoff + (24 * 60 - off);
		}
		// At most 1440 minutes gives 86,400,000, which fits in an int before widening to long.
		return (off * 60 * 1000);
	}

	@Override
	public void onDestroy() {
		LogMDM.debugMessage("onDestroy......");
		// Cancelling the Timer ends its thread; the wake lock is released only if still held, so
		// the release cannot be repeated.
		if (mdmTaskTimer != null) {
			mdmTaskTimer.cancel();
			mdmTaskTimer = null;
		}
		if (this.wakeLock != null) {
			if (this.wakeLock.isHeld()) {
				this.wakeLock.release();
			}
			this.wakeLock = null;
		}
		super.onDestroy();

	}
}
