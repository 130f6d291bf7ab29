/*
 * Singleton handler for uncaught exceptions. init keeps the context and whatever default handler
 * is in place at that moment. uncaughtException builds one "errorlog" record with the stack trace
 * and app and device facts, writes it through WriteFile, then passes the exception on.
 */
package com.welmerex.mobiark.uaa.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Default uncaught-exception handler: records the crash as an "errorlog" entry in the local store,
 * then hands it on to the handler that was there before.
 */
public class CrashProcess implements Thread.UncaughtExceptionHandler {

	private static CrashProcess instance = new CrashProcess();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashProcess() {
	}

	public static CrashProcess getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping this when the handler is already this one keeps uncaughtException from calling
		// itself without end.
		if (h != this) {
			defaultHandler = h;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			JSONObject obj = new JSONObject();
			// The context comes from init, which must have run before any crash is handled.
			obj.put("appkey", Utils.getAppKey(context));
			obj.put("logTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			obj.put("activity", Utils.getActivityName(context));
			obj.put("logmsg", sw.toString());
			obj.put("appversion", Utils.getCurVersion(context));
			obj.put("deviceid", Utils.getDeviceID(context));
			// run() is called directly, not start(), so the record is written on the crashing
			// thread before the exception is passed on and the process can end.
			new WriteFile(context, new JSONObject().put("errorlog", new JSONArray().put(obj))).run();
		} catch (Exception e) {
			// A failure to record still lets the exception reach the earlier handler below.
			Utils.printLog("e", "CrashProcess", "record crash failed: " + e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
