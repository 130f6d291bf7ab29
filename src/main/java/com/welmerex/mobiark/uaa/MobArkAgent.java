/*
 * Collects usage analytics as JSON records and hands them to WriteFile: client info once per
 * onError, a normallog entry per onResume/onPause pair, and a customlog entry per onEvent. Most
 * work is posted to one Handler backed by a HandlerThread created when the class loads, so those
 * tasks run one at a time in post order. onResume sets the shared static start time, activity name
 * and session id that the later onPause task reads into its record, and onEvent also overwrites
 * the activity name. The report URL and ecid are plain static settings.
 */
package com.welmerex.mobiark.uaa;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.welmerex.mobiark.uaa.util.CrashProcess;
import com.welmerex.mobiark.uaa.util.ReadFile;
import com.welmerex.mobiark.uaa.util.UaaConstants;
import com.welmerex.mobiark.uaa.util.Utils;
import com.welmerex.mobiark.uaa.util.WriteFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobArkAgent  {
	
	private static String ecid			= "welmerex";
	private static String session_id 	= null;
	private static String activities	= null;
	private static long start_millis	;
	private static long end_millis;
	private static String appkey        = "";
	private static String deviceID 		= null;
	private static String curVersion	= null;
	private static String reportPolicy	= null;
	private static String sdkVersion    = null;
	private static String duration 		= null;
	private static Handler handler;
    /**
     * Created during class initialization; its constructor starts the single worker thread and
     * assigns the static handler, so every static method that posts can rely on it.
     */
    private static MobArkAgent instance = new MobArkAgent();
    
    //初始化Handler和HandlerThread
    private MobArkAgent(){
	   HandlerThread handlerThread = new HandlerThread("MobArkAgent");
	   handlerThread.start();
	   handler = new Handler(handlerThread.getLooper());
    }
    
    /**
     * Builds a {"clientinfo": {...}} object on the caller's thread and starts a WriteFile and a
     * ReadFile directly instead of posting them to the handler. If adding the client info fails,
     * the error is only logged and an empty object is written.
     */
    private static void onStart(final Context context){
    	JSONObject objToSend = new JSONObject();
    	JSONObject obj = getClientInfoJO(context);
    	try{
    		objToSend.put("clientinfo", obj);
    	}catch (Exception e) {
    		Utils.printLog("e", "MobArkAgent", "client information exception");
    	}
    	new WriteFile(context,objToSend).start();
    	new ReadFile(context).start();
    }
    
    /**
     * 在Activity的onpause中调用
     * @param context:主Activity
     */
    
    public static void onPause(final Context context){
    	Runnable pauseRun = new Runnable() {
			
			@Override
			public void run() {
				// The end time is taken when the task runs, not when onPause was called, so a
				// backlog of queued tasks lengthens the recorded interval.
				end_millis = Utils.getTime_Long();
				JSONObject obj = getRunInfoJObj(context);
				JSONArray array = new JSONArray();
				array.put(obj);
				JSONObject objToSend = new JSONObject();
				try{
					objToSend.put("normallog", array);
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Posting the WriteFile to the same handler runs it after this task and after
				// anything already queued, which keeps writes in order.
				handler.post(new WriteFile(context,objToSend));				
			}
		};
		handler.post(pauseRun);
    }
    
    /**
     * 在Activity的onresume中调用
     * @param context:主Activity
     */
	public static void onResume(final Context context){
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				activities = Utils.getActivityName(context);
				try{
					// The session id is created once and reused for the life of the process; if
					// generation throws, it stays null and the next onResume tries again.
					if(session_id == null)
					{
						session_id = Utils.generateSeesion(context);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				start_millis = Utils.getTime_Long();			
			}
		};
		handler.post(r);
    }
	
	/**
	 * 记录自定义事件
	 * @param context
	 * @param eventid：自定义的事件id
	 */
	public static void onEvent(final Context context, final String eventid){
		Runnable eventRun = new Runnable() {
			
			@Override
			public void run() {
				long e_time = Utils.getTime_Long();
				activities = Utils.getActivityName(context);
				JSONObject obj = getSelfDefineJObj(eventid, "", e_time);
				JSONArray array = new JSONArray();
				JSONObject objToSend = new JSONObject();
				array.put(obj);
				try{
					objToSend.put("customlog", array);
				}catch (Exception e) {
		    		Utils.printLog("e", "MobArkAgent", "onEvent exception");
		    	}
				handler.post(new WriteFile(context, objToSend));				
			}
		};
		handler.post(eventRun);
    }
	
	/**
	 * 记录带标签的自定义事件
	 * @param context
	 * @param eventid：自定义的事件id
	 * @param label:自定义的事件标签
	 */
	public static void onEvent(final Context context, final String eventid, final String label){
		Runnable eventRun = new Runnable() {
			
			@Override
			public void run() {
				long e_time = Utils.getTime_Long();
				activities = Utils.getActivityName(context);
				JSONObject obj = getSelfDefineJObj(eventid, label, e_time);
				JSONArray array = new JSONArray();
				JSONObject objToSend = new JSONObject();
				array.put(obj);
				try{
					objToSend.put("customlog", array);
				}catch (Exception e) {
		    		Utils.printLog("e", "MobArkAgent", "onEvent exception");
		    	}
				handler.post(new WriteFile(context, objToSend));				
			}
		};
		handler.post(eventRun);
    }
	
	/**
	 * 注册crash处理并上报客户端信息
	 * @param context
	 */
	public static void onError(Context context) {
		// This local shadows the static handler field. It is the crash processor, which is
		// initialized with the context before being installed process-wide.
		CrashProcess handler = CrashProcess.getInstance();
		handler.init(context);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		onStart(context);
		
	}
	
	public static void setDebugMode(Boolean debugMode) {
		UaaConstants.debugMode = debugMode;
	}
	
	/**
	 * 设置服务器地址
	 * @param serverurl
	 */
	public static void setReportUrl(String serverurl) {
		// Null or empty input leaves the current URL unchanged; otherwise a base X becomes
		// X/uaaup.
		if( (serverurl != null) && (!serverurl.equals("")) )
		{
		    UaaConstants.Url = serverurl + "/uaaup";
		}
	}
	
	public static String getReportUrl() {
		// Returns null for empty as well as null, so callers only need to check one case.
		if ((UaaConstants.Url != null) && (!UaaConstants.Url.equals("")))
			return UaaConstants.Url;
		else
			return null;
	}
	
	public static void setReportPolicy(String report_policy) {
		
	}
	
	/**
	 * Reads the statics set by onResume and the end time set just before; because both tasks run
	 * on the handler thread, the values come from the latest resume queued before this pause.
	 */
	private static JSONObject getRunInfoJObj(Context context)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("startmillis", start_millis);
			obj.put("endmillis", end_millis);
			obj.put("activity", activities);
			obj.put("sessionid", session_id);
		}catch (Exception e) {
			e.printStackTrace();
		}	
		return obj;
	}
	
	private static JSONObject getClientInfoJO(Context context) {
		// These four statics are kept for later records such as getLogInfoJObj, while mcc, mnc and
		// network type are read fresh and not stored.
		appkey		= Utils.getAppKey(context);
		deviceID	= Utils.getDeviceID(context);
		sdkVersion  = Utils.getOsVersion(context);
		String mcc 	= Utils.getMCC(context);
		String mnc	= Utils.getMNC(context);
		String NetworkType = Utils.getNetworkType(context);
		curVersion	= Utils.getCurVersion(context);
		JSONObject obj = new JSONObject();
		try{
			obj.put("ecid", ecid);
			obj.put("sdkversion", sdkVersion);
			obj.put("mcc", mcc);
			obj.put("mnc", mnc);
			obj.put("appkey", appkey);
			obj.put("network", NetworkType);
			obj.put("appversion", curVersion);
			obj.put("deviceid", deviceID);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	private static JSONObject getSelfDefineJObj(String eventid, String eventlable, long e_time)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("eventtime", e_time);
			obj.put("eventid", eventid);
			obj.put("activity", activities);
			obj.put("eventlable", eventlable);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return obj;
	}
	
	private static JSONObject getLogInfoJObj(String logTime, String logMsg) {
		JSONObject obj = new JSONObject();
		try{
			obj.put("appkey", appkey);
			obj.put("logTime", logTime);
			obj.put("activity", activities);
			obj.put("logmsg", logMsg);
			obj.put("appversion", curVersion);
			obj.put("deviceid", deviceID);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return obj;
	}
	
	/**
	 * Takes effect only for client info built after the call, since getClientInfoJO reads ecid
	 * when it runs.
	 */
	public static void setEcid(String ecid) {
		MobArkAgent.ecid = ecid;
	}
}
