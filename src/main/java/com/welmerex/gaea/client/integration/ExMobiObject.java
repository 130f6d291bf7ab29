/*
 * Exposes the Gaea client runtime to a host app as a singleton whose first getInstance call runs
 * init, which sets up constants and app data and, when an SD card is present, finishes setup on a
 * worker thread that also restarts the push and location services. Settings and registration are
 * read from and written back to the shared OaSetInfo held by Global, and saveSetting persists
 * them. Push messages and downloads are copied from the xpush and download managers into plain
 * info objects. Fetching the app list and installing or removing an app are asynchronous. Each
 * builds a JSAppManager with a Function callback, registers it with CallBackManager, posts an
 * event to EventManager, and reports to the caller's listener only when that callback runs.
 */
package com.welmerex.gaea.client.integration;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.HttpRequestEvent;
import com.welmerex.gaea.client.core.event.UserRegisterEvent;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.RegisterActivity;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.js.JSAppManager;
import com.welmerex.gaea.client.html.js.JSUtil;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.integration.info.ApplicationInfo;
import com.welmerex.gaea.client.integration.info.DownloadInfo;
import com.welmerex.gaea.client.integration.info.PushInfo;
import com.welmerex.gaea.client.integration.info.RegisterInfo;
import com.welmerex.gaea.client.integration.info.SettingInfo;
import com.welmerex.gaea.client.integration.info.SyncGetAppsListener;
import com.welmerex.gaea.client.integration.info.SyncRemoveAppListener;
import com.welmerex.gaea.client.integration.info.SyncSetupAppListener;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.nativeapp.NativeAppManger;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.location.Log;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Function;

public class ExMobiObject {

	/**
	 * Created once by getInstance and then reused, so init runs only for the first caller.
	 */
	private static ExMobiObject instance;

	/**
	 * Shared by every instance method; replaced on each getInstance call and possibly swapped for
	 * a parent activity by setContext.
	 */
	private static Context context;

	private final static String TAG = "ExMobiObject";

	private ExMobiObject() {
		init();
	}

	/**
	 * The context is stored and handed to GaeaMain before the null check. Repeat calls therefore
	 * retarget later view starts and callbacks to the newest context, while init still runs only
	 * on the first call.
	 */
	public static ExMobiObject getInstance(Context ctx) {
		ExMobiObject.context = ctx;
		GaeaMain.setContext(context);
		if (null == instance) {
			instance = new ExMobiObject();
		}
		return instance;
	}

	/**
	 * Relies on getInstance having stored the context first. Module 0 is cast to WinManagerModule,
	 * and its initialization map is closed if it is still open.
	 */
	private void init() {
		AppConstant.init(ExMobiObject.context);
		GaeaMain.initAppData(ExMobiObject.context);
		WinManagerModule pWinManagerModule = (WinManagerModule) EventManager
				.getInstance().getModule(0);
		if (!pWinManagerModule.isCloseInitializationMap()) {
			pWinManagerModule.closeInitializationMap();
		}
		// 检查SD卡是否存在
		if (Utils.isSdCardPresent()) {
			// Called on the calling thread before the worker starts; setRegister later posts work
			// through Utils.openPageHander.
			Utils.getOpenPageHander();

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Looper.prepare gives this worker thread a Looper, which Android requires
					// before a Handler can be created on it.
					Looper.prepare();
					// Global is initialized before the resource manager, wrappers and push
					// startup, because initPushService and startBackService read
					// Global.getOaSetInfo().
					Global.getGlobal().init(ExMobiObject.context, 0, false);
					ResMng.createInstance();
					GaeaMain.initWrapper(ExMobiObject.context);
					GaeaMain.initCameraAudo(ExMobiObject.context);
					initPushService(ExMobiObject.context);
					NativeAppManger.getInstance();
				}
			}).start();

		} else {
			// SD卡不存在，退出程序
			Utils.exitForNoSDcard(ExMobiObject.context);
		}
	}

	/**
	 * 初始化推送信息
	 * 
	 * @param context
	 */
	private void initPushService(Context context) {
		// Services is configured through static fields, and initEventHandle runs only after the
		// context and config manager are set.
		Services.context = context.getApplicationContext();
		Services.configMng = new ConfigMng(context);
		Services.initEventHandle();

		// 停止并结束已在运行的推送服务进程
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are examined. A push service is matched either by
		// its class name in the component string or by running in this package's ":push" process.
		// Each match is stopped and its process killed before the conditional restart below.
		List<ActivityManager.RunningServiceInfo> sv = am.getRunningServices(100);
		int sz = sv.size();

		for (int i = 0; i < sz; i++) {
			ActivityManager.RunningServiceInfo rs = sv.get(i);
			if (rs.service.toString().indexOf(
					"com.welmerex.xpush.BackgroundService") > 0
					|| ((context.getApplicationInfo().packageName + ":push")
							.equals(rs.process))) {
				Intent intent = new Intent(Intent.ACTION_RUN);
				intent.setClass(context, BackgroundService.class);
				intent.setAction("osboot");
				context.stopService(intent);
				android.os.Process.killProcess(rs.pid);
			}
		}
		// The push service is started again only when isUsePush is set; if it is off, the kills
		// above leave push stopped.
		if (Global.getOaSetInfo().isUsePush) {
			Intent i = new Intent(Intent.ACTION_RUN);
			i.setClass(context, BackgroundService.class);
			i.setAction("osboot");
			context.startService(i);
		}

		LocTaskInfo.getGlobal().init(context);

		Log.debugMessagePush("startService====BackgroundService");
		startBackService();
	}

	/**
	 * Follows the same pattern as the push restart, but for the location service. It kills any
	 * process running LocalService or named "com.welmerex.xloc:lbs", then starts LocalService with
	 * action osboot only if isOpenLbs is set. Any exception is logged and swallowed, so init's
	 * worker thread carries on to NativeAppManger.
	 */
	private void startBackService() {

		try {

			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningServiceInfo> sv = am.getRunningServices(100);

			int sz = sv.size();
			for (int i = 0; i < sz; i++) {
				ActivityManager.RunningServiceInfo rs = sv.get(i);
				if (rs.service.toString().indexOf(
						"com.welmerex.xloc.service.LocalService") > 0
						|| "com.welmerex.xloc:lbs"
								.equals(rs.process)) {
					android.os.Process.killProcess(rs.pid);
				}
			}

			if (Global.getOaSetInfo().isOpenLbs) {
				 Intent i = new Intent(Intent.ACTION_RUN);
	             i.setClass(context, LocalService.class);
	             i.setAction("osboot");
				context.startService(i);
			}

		} catch (Exception e) {
			android.util.Log.e("SettingActivity_startBackService_Exception ", e.getMessage());
		}

	}

	public String getVersion() {
		return Global.getGlobal().getSoftwareVersion(context);
	}

	/**
	 * Copies the persisted settings into a new SettingInfo. saveCacheDays_ is stored as text; if
	 * it does not parse (for example "abc" or null), cachetime keeps the value the new SettingInfo
	 * starts with, and the other fields are still filled.
	 */
	public SettingInfo getSetting() {
		OaSetInfo oaSetInfo = Global.getOaSetInfo();
		SettingInfo si = new SettingInfo();
		try{
			String saveCacheDays_ = oaSetInfo.saveCacheDays_;
			int saveCacheDayInt = Integer.valueOf(saveCacheDays_);
			si.cachetime = saveCacheDayInt;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		si.ip = oaSetInfo.mngIp_;
		si.port = oaSetInfo.mngPort_;
		si.sslport = oaSetInfo.mngSslPort_;
		si.isPushOpen = oaSetInfo.isUsePush;
		si.isssl = oaSetInfo.isUseHttps_;
		return si;
	}

	public void setSetting(SettingInfo settingInfo) {
		String ipDomain = settingInfo.ip;
		int newPort = settingInfo.port;
		int newSport = settingInfo.sslport;
		boolean isUseSecure = settingInfo.isssl;

		OaSetInfo oaSet = Global.getOaSetInfo();
		// isChanged must be computed before the fields below are overwritten. It is true when the
		// host, HTTPS flag, port or SSL port differs from the stored value. For example, changing
		// only cachetime leaves it false, so processSaveUserInfo is skipped.
		boolean isChanged = !oaSet.mngIp_.equals(ipDomain)
				|| oaSet.isUseHttps_ != isUseSecure
				|| newPort != oaSet.mngPort_ || newSport != oaSet.mngSslPort_;

		if (isChanged)
			Utils.processSaveUserInfo(oaSet, true);
		// 设置缓存天数
		oaSet.saveCacheDays_ = "" + settingInfo.cachetime;
		oaSet.isUseHttps_ = isUseSecure;

		oaSet.mngIp_ = ipDomain;
		oaSet.mngPort_ = newPort;
		oaSet.mngSslPort_ = newSport;

		oaSet.isUsePush = settingInfo.isPushOpen;
		// The notification manner is set to Ring on every call, whatever the caller passed.
		oaSet.pushManner = SettingActivity.PushNotiManner.Ring;

		// A single save persists all the fields assigned above.
		Global.getGlobal().saveSetting();
	}

	public RegisterInfo getRegister() {
		String registerName = Global.getOaSetInfo().userName_;
		String registerNumber = Global.getOaSetInfo().userPhoneNum_;
		String registerEc = Global.getOaSetInfo().ec_;
		RegisterInfo ri = new RegisterInfo();
		ri.username = registerName;
		ri.phone = registerNumber;
		ri.ec = registerEc;
		return ri;
	}

	/**
	 * Saves and re-registers only when the name or phone differs, so a change to ec alone is not
	 * stored. A null username or phone throws NullPointerException at the comparison.
	 */
	public void setRegister(RegisterInfo registerInfo) {
		final OaSetInfo oaSet = Global.getOaSetInfo();
		String registerName = registerInfo.username;
		String registerNumber = registerInfo.phone;
		String registerEc = registerInfo.ec;
		if (!registerName.equals(oaSet.userName_)
				|| !registerNumber.equals(oaSet.userPhoneNum_)) {
			oaSet.userName_ = registerName;
			oaSet.userPhoneNum_ = registerNumber;
			oaSet.ec_ = registerEc;
			Global.getGlobal().saveSetting();
			// The UserRegisterEvent is built on Utils.openPageHander's thread from the already
			// updated oaSet fields and posted to module 1.
			Utils.openPageHander.post(new Runnable() {
				@Override
				public void run() {
					UserRegisterEvent event = new UserRegisterEvent();
					event.userEc = oaSet.ec_;
					event.userName = oaSet.userName_;
					event.userPhone = oaSet.userPhoneNum_;
					event.isShowProcessBar = false;
					EventManager.getInstance().postEvent(
							1, event,
							GaeaMain.getContext());
				}
			});
		}

	}

	/**
	 * Cancels the push notification before deleting the stored message with this id, and returns
	 * the message manager's result.
	 */
	public boolean deletePushInfo(String docid) {
		cancelNotification(ExMobiObject.context);
		return Services.docMng.deleteMessagebyDocId(docid);
	}

	private void cancelNotification(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		// The notification id passed to cancel is the resource identifier that Utils resolves for
		// the logo drawable name.
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		// 指定推送ID
		mNotificationManager.cancel(Utils.getResourcesIdentifier(context,
				"R.drawable.exmobi_xpush_logo"));
	}

	/**
	 * A result of 0 from deleteAllMessage maps to true, and any other value maps to false.
	 */
	public boolean deletePushInfos() {
		int res = Services.docMng.deleteAllMessage();
		return res == 0 ? true : false;
	}

	/**
	 * Reads the status through JSUtil instead of OaSetInfo.isUsePush.
	 */
	public boolean isPushOpen() {
		JSUtil js = new JSUtil();
		return js.jsFunction_getPushStatus();
	}

	/**
	 * An empty appid makes getPushInfosByApp pass an empty where clause, with no filter.
	 */
	public ArrayList<PushInfo> getPushInfos() {
		return getPushInfosByApp("");
	}

	/**
	 * Converts each DocInfo row to a PushInfo. A docType of "true" in any case marks an
	 * attachment. rid is parsed as a long only when it is non-blank; a non-numeric rid is logged
	 * and the message is still kept. Any failure in the query or loop is logged, and the messages
	 * converted so far are returned.
	 */
	private ArrayList<PushInfo> getPushInfoList(String where) {
		ArrayList<PushInfo> pushInfos = new ArrayList<PushInfo>();
		try {
			ArrayList<DocInfo> pushInfoList = Services.docMng
					.getPushInfoList(where);
			if (pushInfoList != null) {
				for (int i = 0; i < pushInfoList.size(); i++) {
					PushInfo pushInfo = new PushInfo();
					DocInfo docInfo = pushInfoList.get(i);
					pushInfo.appid = docInfo.appid;
					pushInfo.channelid = docInfo.channelId;
					// docId is turned into a string by concatenation.
					pushInfo.docid = "" + docInfo.docId;
					pushInfo.identifier = docInfo.identifier;
					if ("true".equalsIgnoreCase(docInfo.docType)) {
						pushInfo.isAttach = true;
					} else {
						pushInfo.isAttach = false;
					}
					pushInfo.isread = docInfo.readed;
					pushInfo.nextaction = docInfo.url;
					pushInfo.operator = docInfo.operator;
					pushInfo.parameter = docInfo.parameter;

					String rid = docInfo.rid;
					if (!isEmpty(rid)) {
						try {
							pushInfo.rid = Long.parseLong(rid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					pushInfo.title = docInfo.title;
					pushInfo.updated = docInfo.updated;
					pushInfos.add(pushInfo);
				}
			}
		} catch (Exception e) {
			android.util.Log.e(TAG, "jsFunction_getPushInfos() " + e.getMessage());
		}
		return pushInfos;

	}

	/**
	 * For appid a'b the clause becomes where appid='a''b'. A blank or null appid gives an empty
	 * clause.
	 */
	public ArrayList<PushInfo> getPushInfosByApp(String appid) {
		String where = "";
		if (!isEmpty(appid)) {
			where = where + "where appid='" + escapeSql(appid) + "'";
		}
		return getPushInfoList(where);
	}

	/**
	 * Same as getPushInfosByApp, but filters on the channel column.
	 */
	public ArrayList<PushInfo> getPushInfosByChannel(String channelid) {
		String where = "";
		if (!isEmpty(channelid)) {
			where = where + "where channel='" + escapeSql(channelid) + "'";
		}
		return getPushInfoList(where);
	}

	/**
	 * The filter is added only when both ids are non-blank. If either is blank, the same empty
	 * clause as getPushInfos is passed, so neither id alone filters.
	 */
	public ArrayList<PushInfo> getPushInfosByAC(String appid, String channelid) {
		String where = "";
		if (!isEmpty(channelid) && !isEmpty(appid)) {
			where = where + "where appid='" + escapeSql(appid) + "'" + " AND "
					+ "channel='" + escapeSql(channelid) + "'";
		}
		return getPushInfoList(where);
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// For example, O'Neil becomes O''Neil. A null value would throw, but every caller checks
		// isEmpty first.
		return value.replace("'", "''");
	}

	/**
	 * type selects the list in the download manager and is copied into each result. Byte counts
	 * become strings, so 1024 turns into "1024".
	 */
	public ArrayList<DownloadInfo> getDownloadInfos(int type) {
		ArrayList<DownloadInfo> downList = new ArrayList<DownloadInfo>();
		ArrayList<DownLoadInfo> downLoadInfos = DownLoadManager.getInstance(
				null).getDownLoadInfos(type);
		if (downLoadInfos != null) {
			for (DownLoadInfo downLoadInfo : downLoadInfos) {
				DownloadInfo di = new DownloadInfo();
				di.downloadedSize = "" + downLoadInfo.currentBytes_;
				di.fileName = downLoadInfo.fileName_;
				di.filePath = downLoadInfo.filePath_;
				di.totalSize = "" + downLoadInfo.totalBytes_;
				di.type = type;
				di.updateTime = downLoadInfo.updateTime_;
				di.url = downLoadInfo.url_;
				downList.add(di);
			}
		}
		return downList;
	}

	/**
	 * 获取本地应用
	 */
	public ArrayList<ApplicationInfo> getApplicationInfos() {
		ArrayList<ApplicationInfo> ais = new ArrayList<ApplicationInfo>();
		ArrayList<AppDataInfo> items = SrvManager.getLocalServiceList();// 获取本地应用
		if (items != null) {

			for (AppDataInfo appDataInfo : items) {
				ApplicationInfo applicationInfo = toApplicationInfo(appDataInfo);
				// Every local app is reported with status "local", which overrides the value
				// mapped by toApplicationInfo.
				applicationInfo.status = "local";
				if (applicationInfo != null) {
					ais.add(applicationInfo);
				}
			}
		}
		return ais;
	}

	/**
	 * Returns null for null input. Setup status maps NOTSETUP to "unsetup", NEEDUPDATE to
	 * "update", LOCALSETUPED to "local" and SETUPED to "setup"; any other value maps to "unsetup".
	 */
	private ApplicationInfo toApplicationInfo(AppDataInfo appDataInfo) {
		ApplicationInfo ai = null;
		if (appDataInfo != null) {
			android.util.Log.d(TAG, appDataInfo.toString());
			ai = new ApplicationInfo();
			ai.appId = appDataInfo.appid_;
			ai.appName = appDataInfo.name_;
			ai.date = appDataInfo.date_;
			ai.description = appDataInfo.description_;
			ai.homepageSrc = appDataInfo.homeurl_;
			ai.iconLogo = appDataInfo.icon_;
			ai.iconMain = appDataInfo.centerImage_;
			ai.size = appDataInfo.appSizeDescription_;

			AppDataInfo.SETUP_STATUS setupStatus_ = appDataInfo.setupStatus_;
			String status = "";
			switch (setupStatus_) {
			case NOTSETUP:
				status = "unsetup";
				break;
			case NEEDUPDATE:
				status = "update";
				break;
			case LOCALSETUPED:
				status = "local";
				break;
			case SETUPED:
				status = "setup";
				break;
			default:
				status = "unsetup";
				break;
			}
			ai.status = status;
			ai.iconSelectedLogo = appDataInfo.selecticon_;
			ai.isLand = appDataInfo.isLand_;
			ai.localVersion = appDataInfo.version_;
			ai.serverVersion = appDataInfo.serversion_;
		}
		return ai;
	}

	/**
	 * Swaps in a parent activity if there is one, passes the context to GaeaMain, then sends the
	 * request. The result arrives later through listener.finishCallBack, not as a return value.
	 */
	public void startSyncGetApps(final SyncGetAppsListener listener) {
		ExMobiObject.setContext();

		GaeaMain.setContext(context);

		getServerAppsAction(listener);

	}

	/**
	 * Converts whatever allApps_ holds when the callback runs, delivering an empty list if it is
	 * null, regardless of the success status.
	 */
	private void getAppsReturn(SyncGetAppsListener listener,
			ArrayList<AppDataInfo> allWidgets) {
		ArrayList<ApplicationInfo> ais = new ArrayList<ApplicationInfo>();
		if (allWidgets != null) {
			for (AppDataInfo widget : allWidgets) {
				ApplicationInfo applicationInfo = toApplicationInfo(widget);
				if (applicationInfo != null) {
					ais.add(applicationInfo);
				}
			}
		}
		listener.finishCallBack(ais);
	}

	private void getServerAppsAction(final SyncGetAppsListener listener) {

		final JSAppManager manager_ = new JSAppManager();
		manager_.page_ = new HtmlPage();
		// Runs when the callback is invoked. It reads the manager's isGetAppsSuccess_ and allApps_
		// at that moment, sets status 200 or 400 with a message, then hands the converted list to
		// the listener.
		manager_.onGetAppsCallback = new Function() {
			@Override
			public Object call() // 此为JS调用java类的方法时回调，注意异步问题
			{
				android.util.Log.d(TAG, "the exmobi getAppsCallback...");
				if (manager_.isGetAppsSuccess_) {
					listener.setStatus(200);
					listener.setMessage("获取服务端应用列表成功!");
				}else{
					listener.setStatus(400);
					listener.setMessage("获取服务端应用列表失败!");
				}
				getAppsReturn(listener, manager_.allApps_);
				return super.call();
			}
		};
		manager_.isShowAppProgress = false;
		CallBackManager.getInstance().put(manager_);

		HttpRequestEvent event = new HttpRequestEvent();
		OaSetInfo oa = Global.getOaSetInfo();
		event.apn_ = oa.apn_;
		// isNewServer_ selects the BCS server URL; otherwise the management server URL is used.
		if (oa.isNewServer_) {
			event.severUrl_ = Global.getGlobal().getBcsServerUrl();
		} else {
			event.severUrl_ = Global.getGlobal().getMngServerUrl();
		}
		// 请求包头设置
		Utils.setHttpCommonHeader(event.httpHeader_, true, true);
		event.httpHeader_.put("cmd", "GETAPPLIST");
		event.httpHeader_.put("pagesize", -1);
		event.httpHeader_.put("pagenumber", -1);
		event.pCallBack_ = manager_;
		// The flag is cleared just before posting, so the callback sees false unless it is set
		// again before the callback runs.
		manager_.isGetAppsSuccess_ = false;

		// The request event goes to module 1, with manager_ as its callback.
		EventManager.getInstance().postEvent(
				1, event, GaeaMain.getContext());

	}

	public void startSyncSetupApp(SyncSetupAppListener listener, String appId) {
		ExMobiObject.setContext();

		GaeaMain.setContext(context);

		setupApp(listener, appId);

	}

	private void setpAppReturn(SyncSetupAppListener listener) {
		listener.finishCallBack();
	}

	/**
	 * A null appId returns at once, and the listener is never called.
	 */
	private void setupApp(final SyncSetupAppListener listener, String appId) {
		if (appId == null)
			return;
		final JSAppManager manager_ = new JSAppManager();
		manager_.page_ = new HtmlPage();
		manager_.page_.js_ = new JScript(manager_.page_);
		manager_.onSetupAppCallback = new Function() {
			@Override
			public Object call() // 此为JS调用java类的方法时回调，注意异步问题
			{
				android.util.Log.d(TAG, "the exmobi onSetupAppCallback...");
				boolean isSetupAppSuccess_ = manager_.isSetupAppSuccess_;
				if (isSetupAppSuccess_) {
					// The status is the enum ordinal: 0 for success and 1 for failure.
					listener.setStatus(CALLBACK_STATUS.SUCCESS.ordinal());
					listener.setMessage("安装成功.");
				} else {
					listener.setStatus(CALLBACK_STATUS.FAILURE.ordinal());
					listener.setMessage("安装失败.");
				}
				setpAppReturn(listener);
				return super.call();
			}
		};

		StringBuffer script = new StringBuffer();
		String version = "";
		ArrayList<AppDataInfo> list = manager_.allApps_;

		// Searches the new manager's allApps_ for appId, ignoring case. A match that is already
		// local ends the call with no callback; otherwise its serversion_ is used. With no match,
		// version stays empty.
		for (int i = 0; i < list.size(); i++) {
			AppDataInfo info = list.get(i);
			if (info.appid_.equalsIgnoreCase(appId)) {
				if (info.islocal_) {
					// 已安装
					return;
				} else {
					version = info.serversion_;
					break;
				}
			}

		}
		// The script joins appId and version with the fixed separator and ends with a quote and a
		// space.
		script.append("script:srvmng.setupimmediate?id=").append(appId)
				.append(".@%#*").append(version).append("\" ");

		ExecuteScriptEvent event = new ExecuteScriptEvent();
		event.script_ = script.toString();
		LogicManagerModule pModule = (LogicManagerModule) EventManager
				.getInstance().getModule(2);
		// The manager becomes the service manager's callback target only when module 2 and its
		// srvManager_ exist. Either way it is registered with CallBackManager, and the script
		// event goes to module 2.
		if (pModule != null && pModule.srvManager_ != null)
			pModule.srvManager_.pCallBack_ = manager_;
		CallBackManager.getInstance().put(manager_);

		EventManager.getInstance()
				.postEvent(2, event, GaeaMain.getContext());

	}

	public void startSyncRemoveApp(SyncRemoveAppListener listener, String appId) {
		ExMobiObject.setContext();

		GaeaMain.setContext(context);

		removeApp(listener, appId);

	}

	private void removeAppReturn(SyncRemoveAppListener listener) {
		listener.finishCallBack();
	}

	/**
	 * Follows the setupApp flow without any version lookup. A null appId returns with no callback,
	 * and the result is reported through onRemoveAppCallback.
	 */
	private void removeApp(final SyncRemoveAppListener listener, String appId) {
		if (appId == null)
			return;
		final JSAppManager manager_ = new JSAppManager();
		manager_.page_ = new HtmlPage();
		manager_.page_.js_ = new JScript(manager_.page_);
		manager_.onRemoveAppCallback = new Function() {
			@Override
			public Object call() // 此为JS调用java类的方法时回调，注意异步问题
			{
				android.util.Log.d(TAG, "the exmobi onRemoveAppCallback...");
				boolean isRemoveAppSuccess_ = manager_.isRemoveAppSuccess_;
				if (isRemoveAppSuccess_) {
					listener.setStatus(CALLBACK_STATUS.SUCCESS.ordinal());
					listener.setMessage("卸载成功.");
				} else {
					listener.setStatus(CALLBACK_STATUS.FAILURE.ordinal());
					listener.setMessage("卸载失败.");
				}
				removeAppReturn(listener);
				return super.call();
			}
		};

		StringBuffer script = new StringBuffer();
		// Appending the empty string adds nothing, so the script ends with the id.
		script.append("script:srvmng.removeimmediate?id=").append(appId)
				.append("");

		ExecuteScriptEvent event = new ExecuteScriptEvent();
		event.script_ = script.toString();
		LogicManagerModule pModule = (LogicManagerModule) EventManager
				.getInstance().getModule(2);
		if (pModule != null && pModule.srvManager_ != null)
			pModule.srvManager_.pCallBack_ = manager_;
		CallBackManager.getInstance().put(manager_);

		EventManager.getInstance()
				.postEvent(2, event, GaeaMain.getContext());

	}

	/**
	 * The view starters use the stored context as it is; only startAppView first swaps in a parent
	 * activity.
	 */
	public void startMainView() {
		Intent it = new Intent(context, WelcomActivity.class);
		context.startActivity(it);
	}

	public void startWorkbenchView() {
		Intent it = new Intent(context, DeskTopActivity.class);
		context.startActivity(it);
	}

	public void startSettingView() {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	public void startPushView() {
		Utils.gotoPushManager(context);
	}

	public void startRegisterView() {
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);
	}

	public void startDownloadView() {
		Utils.gotoDownloadManager(context, false);
	}

	/**
	 * Resolves a parent activity and updates GaeaMain before Utils.openApp uses the context.
	 */
	public void startAppView(String appid) {
		ExMobiObject.setContext();

		GaeaMain.setContext(context);

		Utils.openApp(appid, context);
	}

	/**
	 * 设置当前所持有的Context：若当前Activity存在父Activity，则改用父Activity
	 */
	private static void setContext() {
		// Only an Activity that has a parent is replaced. The swap persists in the static field
		// until getInstance stores a new context.
		if (context instanceof Activity) {
			Activity act = (Activity) context;
			android.util.Log.d(TAG, "the name of current activity is "
					+ act.getClass().getName());

			Activity parent = act.getParent();

			if (parent != null) {
				android.util.Log.d(TAG, "the name of parent activity is "
						+ parent.getClass().getName());
				context = parent;
			}
		}
	}

	/**
	 * Treats null, empty and whitespace-only strings as empty; for example "  " is empty but " a "
	 * is not.
	 */
	private boolean isEmpty(String string) {
		return string == null || "".equals(string.trim())
				|| string.length() == 0;
	}

}
