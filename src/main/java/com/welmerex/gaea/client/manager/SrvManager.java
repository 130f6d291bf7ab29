/*
 * Tracks the apps installed on the device and those offered by the server, merges them into
 * install statuses, renders management markup, and installs, updates and removes app packages.
 * Server lists arrive as XML (processSrvMngListRsp, getAllAppInfo) or JSON (the processEmp...Rsp
 * methods). localServices_ is refilled from disk and merged with serverServices_ by
 * compareLocalAppAndSeverApp or getLocalAppAndSeverApp, which tag each entry with a SETUP_STATUS
 * and reorder by it. Setup requests go out as GaeaReqEvent through EventManager; responses are
 * unpacked on worker threads by full unzip or differentialUpgrade, and results are posted to
 * Utils.openPageHander for the UI. The lists, reqCommand_ and the script callbacks are static, so
 * every instance and thread shares them.
 */
package com.welmerex.gaea.client.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.HttpRequestEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.emp.AppInstallBroadCastReceiver;
import com.welmerex.gaea.client.html.emp.EmpAppLocalDetialActivity;
import com.welmerex.gaea.client.html.emp.EmpAppManagerActivity;
import com.welmerex.gaea.client.html.emp.EmpManager;
import com.welmerex.gaea.client.html.emp.EmpWorkSpaceActivity;
import com.welmerex.gaea.client.html.emppad.EmpWorkspecePadActivity;
import com.welmerex.gaea.client.html.js.JSAppManager;
import com.welmerex.gaea.client.html.view.NetConnentView;
import com.welmerex.gaea.client.logupload.ums.common.CommonUtil;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;
import com.welmerex.gaea.client.nativeapp.NativeAppManger;
import com.welmerex.gaea.client.nativeapp.NativeCategoryDetailActivity;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.net.Http;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * Instances carry little state of their own: pCallBack_, command_ and the two update flags. The
 * constructor only makes sure the shared static lists exist, so most of the work reads and writes
 * class-wide data.
 */
public class SrvManager {
	public static final String tag = "SrvManager";
	public boolean isAppdiffupdate_ = false;
	/**
	 * Set by setupEmpAppProc to whether the app already existed before unpacking. It is read later
	 * inside the runnable that method posts, where it chooses the update or install wording and
	 * decides whether the pending-update count drops.
	 */
	public boolean isUpdate = false;
	/**
	 * 本地应用列表信息
	 */
	public static ArrayList<AppDataInfo> localServices_;
	/**
	 * 服务器应用列表信息
	 */
	public static ArrayList<AppDataInfo> serverServices_;
	/**
	 * EMP标记 应用列表信息
	 */
	public static ArrayList<AppDataInfo> empMarkServices_;
	/**
	 * 点击左边菜单之后回调界面信息
	 */
	public static ArrayList<AppDataInfo> empMarkCategoryServices_;

	/**
	 * Kind of the current request, held in reqCommand_. setupAppProc turns its value into a result
	 * message; within this class a setup request stores CMD_SETUP and a failed unpack stores
	 * CMD_SETUPFAILED.
	 */
	public enum REQ_COMMAND {
		CMD_SETUP, CMD_UPDATE, CMD_REMOVE, CMD_SETUPFAILED
	}

	/**
	 * Context passed to Utils.getAppDataInfo when processSrvMngListRsp parses app elements. It is
	 * not assigned in this class and stays null until set from outside.
	 */
	public static Context context_ = null;
	public String command_;
	/**
	 * When non-null and still registered with CallBackManager, setup and removal results go to it
	 * as a CallBackEvent (wParam_ 100 for setup, 101 for removal) instead of alerts.
	 * processGetServiceRsp also casts it to JSAppManager to read whether progress should be shown.
	 */
	public com.welmerex.gaea.client.core.event.Module pCallBack_ = null;
	/**
	 * Script callbacks held for the whole class; of these, the three-argument removeService writes
	 * jsOnRemoveAppCallBack_ on every call.
	 */
	public static Function jsOnSetupAppCallBack_ = null;
	public static Function jsOnRemoveAppCallBack_ = null;
	public static Function jsOnGetAppsCallBack_ = null;
	public static boolean isSetupAppSuccess_ = false;
	public static boolean isGetAppsSuccess_ = false;
	/**
	 * Reset to false and then set from the folder check by the three-argument removeService, which
	 * also returns it.
	 */
	public static boolean isRemoveAppSuccess_ = false;
	public static boolean isJsSetupAppShowProgress = false;
	public static boolean isJsGetAppsShowProgress = false;
	public static boolean isJsRemoveAppShowProgress = false;
	/**
	 * Result of the most recent background removal in processUnloadScript. Its worker thread
	 * writes it, and both that thread and a runnable posted to the UI thread read it. Being
	 * static, it is shared by every unload in flight.
	 */
	private static boolean res = false;

	/**
	 * Set before a setup request is sent and overwritten with CMD_SETUPFAILED when unpacking
	 * fails; setupAppProc reads it afterwards to pick the alert text.
	 */
	public static REQ_COMMAND reqCommand_;

	/**
	 * Each list is created only while it is still null, so a later instance keeps whatever earlier
	 * ones loaded.
	 */
	public SrvManager() {
		if (localServices_ == null)
			localServices_ = new ArrayList<AppDataInfo>();
		if (serverServices_ == null)
			serverServices_ = new ArrayList<AppDataInfo>();
		if (empMarkServices_ == null) {
			empMarkServices_ = new ArrayList<AppDataInfo>();
		}
		if (empMarkCategoryServices_ == null) {
			empMarkCategoryServices_ = new ArrayList<AppDataInfo>();
		}

	}

	/**
	 * @Description: 把从服务器获取到的每个应用的大小设置进本地应用列表
	 */
	public static void getAllAppSize() {
		// For every local entry the server list is scanned linearly, and the first
		// case-insensitive appid match supplies both the size description and the size; e.g. local
		// "Mail" takes the values of server "mail". Local apps with no match keep their old
		// values. serverServices_ must be non-null, which holds once the constructor has run.
		if (localServices_ != null) {
			for (int i = 0; i < localServices_.size(); i++) {
				AppDataInfo localAppDataInfo = localServices_.get(i);

				for (int j = 0; j < serverServices_.size(); j++) {
					AppDataInfo serverAppDataInfo = serverServices_.get(j);
					// Null entries on either side are skipped rather than matched.
					if (serverAppDataInfo != null && localAppDataInfo != null) {
						if (localAppDataInfo.appid_
								.equalsIgnoreCase(serverAppDataInfo.appid_)) {
							localAppDataInfo.appSizeDescription_ = serverAppDataInfo.appSizeDescription_;
							localAppDataInfo.appSize_ = serverAppDataInfo.appSize_;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Starts a fetch of the server app list. Outside demo mode, a missing management address
	 * (empty ip or port <= 0) shows an info alert whose next action runs the gosetting script, and
	 * nothing is sent. Otherwise the initialization view is closed when needed, and a GaeaReqEvent
	 * for the home app with action "1" is sent.
	 */
	public static void processSrvMngList(ExecuteScriptEvent request,
			Context c_context) {
		OaSetInfo oaset = Global.getOaSetInfo();
		String ip = oaset.mngIp_;
		int port = oaset.mngPort_;
		// Because the nested if has no braces, demo mode skips the address check entirely and
		// always sends the request.
		if (!Global.getGlobal().isDemo)
			if (ip.length() <= 0 || port <= 0) {
				String info = ResMng.getResString("exmobi_res_msg_setipport");
				String msg = ResMng.getResString("exmobi_res_msg_tip");
				String nextAction = "script:gosetting";
				AlertShowEvent event = new AlertShowEvent(
						UIbase.AlertType.ALERT_INFO, msg, info,
						nextAction, "", null);
				// The alert goes through module 0, and the method returns without sending any
				// request.
				EventManager.getInstance().getModule(0).aSend(0, event,
						c_context);
				return;
			}

		// The initialization view is closed only while it is still open and the current app
		// context is not the welcome screen; on the welcome screen it is left in place.
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		if (!wmm.isCloseInitializationMap()
				&& !(GaeaMain.context_ instanceof WelcomActivity))
			wmm.closeInitializationMap();
		GaeaReqEvent event = new GaeaReqEvent("home_exmobi@welmerex", 5);
		// The event may already carry a map, so one is created only when it is missing; any
		// existing entries survive.
		if (event.hashMap_ == null)
			event.hashMap_ = new LinkeHashMap();
		event.hashMap_.put("action", "1");
		// The request goes to module 2 with event code 3, as every setup request in this class
		// does.
		EventManager.getInstance().getModule(2).aSend(3, event, c_context);
	}

	/**
	 * 
	 * @Description: 比较本地应用和服务器应用，传个应用的状态
	 * @param c_ctx
	 * @return
	 */
	public static String compareLocalAppAndSeverApp(Context c_ctx) {
		// First pass: every server app is compared against every local entry with the same id,
		// ignoring case. A Utils.compareVersion(server, local) result above zero marks the local
		// entry NEEDUPDATE, below zero HIGHVERSION, and zero SETUPED; the server version is copied
		// into serversion_. E.g. server 2.0 against local 1.5 gives NEEDUPDATE with serversion_
		// "2.0". The inner loop does not stop at the first match, so duplicate local ids all get
		// the status.
		for (int i = 0; i < serverServices_.size(); i++) {
			AppDataInfo serverService = serverServices_.get(i);
			boolean isAppExist = false;
			for (int j = 0; j < localServices_.size(); j++) {
				AppDataInfo localService = localServices_.get(j);
				if (localService != null) {
					if (serverService.appid_
							.equalsIgnoreCase(localService.appid_)) {
						isAppExist = true;
						int ret = Utils.compareVersion(
								serverService.serversion_,
								localService.version_);
						if (ret > 0) {
							localService.setupStatus_ = AppDataInfo.SETUP_STATUS.NEEDUPDATE;
							localService.serversion_ = serverService.serversion_;
						} else if (ret < 0) {
							localService.setupStatus_ = AppDataInfo.SETUP_STATUS.HIGHVERSION;
							localService.serversion_ = serverService.serversion_;
						} else {
							localService.setupStatus_ = AppDataInfo.SETUP_STATUS.SETUPED;
							localService.serversion_ = serverService.serversion_;
						}
					}
				}
			}
			// A server app absent locally is appended as the same object. It keeps whatever status
			// it was parsed with, and the grouping below files it under that status.
			if (!isAppExist) {
				localServices_.add(serverService);
			}

		}

		// Second pass: a local entry whose id no server app has is marked LOCALSETUPED with an
		// empty server version. Entries appended in the first pass match themselves and are left
		// alone.
		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo localService = localServices_.get(i);
			boolean isAppExist = false;
			for (int j = 0; j < serverServices_.size(); j++) {
				AppDataInfo serverService = serverServices_.get(j);
				if (localService != null) {
					if (serverService.appid_
							.equalsIgnoreCase(localService.appid_)) {
						isAppExist = true;
						break;
					}
				}
			}
			if (!isAppExist) {
				if (localService != null) {
					localService.setupStatus_ = AppDataInfo.SETUP_STATUS.LOCALSETUPED;
					localService.serversion_ = "";
				}

			}

		}

		// 排序，安装>本地安装>不升级>需要升级>未安装
		ArrayList<AppDataInfo> tempAppList = new ArrayList<AppDataInfo>();

		// Five passes rebuild the list grouped by status in the order SETUPED, LOCALSETUPED,
		// HIGHVERSION, NEEDUPDATE, NOTSETUP, keeping the original order inside each group. Null
		// entries, and any with a status outside these five, land in no group and are dropped.
		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo appInfo = localServices_.get(i);
			if (appInfo != null)
				if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.SETUPED) {
					tempAppList.add(appInfo);
				}
		}
		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo appInfo = localServices_.get(i);
			if (appInfo != null)
				if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.LOCALSETUPED) {
					tempAppList.add(appInfo);
				}
		}
		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo appInfo = localServices_.get(i);
			if (appInfo != null)
				if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.HIGHVERSION) {
					tempAppList.add(appInfo);
				}
		}
		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo appInfo = localServices_.get(i);
			if (appInfo != null)
				if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NEEDUPDATE) {
					tempAppList.add(appInfo);
				}
		}
		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo appInfo = localServices_.get(i);
			if (appInfo != null)
				if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP) {
					tempAppList.add(appInfo);
				}
		}
		// The static field now points at a new list; a caller still holding the previous list
		// keeps its unsorted contents.
		localServices_ = tempAppList;
		String xml;
		// 列表应用管理的xml
		// 弹出菜单div的margin
		int popMenuMargin = Utils.changeDipToPx(5);
		// 弹出菜单div的高度
		int popMenuHeight = Utils.changeDipToPx(55);
		// 解析localServices_ ，获取应用定义的列表
		StringBuffer srvXml = new StringBuffer();
		// Markup for the management page. Each app yields an appitem whose href calls popMenu with
		// the app's list index, followed by a hidden popmenu div carrying that same index as its
		// id, so the two are paired by position. Margins and heights are dip values converted to
		// pixels.
		srvXml.append("<body style=\"background-image:url(sys:res\\img\\center_desktopview.png);margin:0\">");
		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo appInfo = localServices_.get(i);
			// 检查应用定义的图标是否存在，不存在就使用默认的
			File iconFile = new File(appInfo.icon_);
			// A missing or empty icon file is replaced by the built-in default. The entry itself
			// is changed, so the fallback persists in localServices_.
			if (!iconFile.exists() || (iconFile.length() <= 0)) {
				appInfo.icon_ = "sys:res\\img\\default_desktopview.png";
			}
			File selectIconFile = new File(appInfo.selecticon_);
			if (!selectIconFile.exists() || (selectIconFile.length() <= 0)) {
				appInfo.selecticon_ = "sys:res\\img\\default_s_desktopview.png";
			}
			// The index, not the app id, is the key shared by the popMenu call and the popup's id,
			// so it changes whenever the sort order does.
			String id = String.valueOf(i);
			srvXml.append("<appitem appid=\"" + appInfo.appid_ + "\" ");
			srvXml.append("href=\"javascript:popMenu('" + id + "');\" />\r\n");
			srvXml.append("<div name=\"popmenu\" style=\"background-image:url(sys:res\\img\\popbg_applistview.png);display:none;text-valign:middle;");
			srvXml.append("height:" + popMenuHeight + "\" ");
			srvXml.append("id=\"" + id + "\" >\r\n");
			// For the four handled statuses the popup has three cells of 33% width. Not-installed
			// apps get setup, a remove image without href, and info. The setup href carries the
			// app id and server version joined by a fixed separator.
			if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP) {
				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin + " 0 0 0");
				srvXml.append("\">\r\n");
				srvXml.append("<img src=\"sys:res\\img\\setup_applistview.png\" style=\"width:80%\" ");
				srvXml.append("href=\"script:srvmng.setup?id="
						+ appInfo.appid_ + ".@%#*" + appInfo.serversion_
						+ "\" ");// 实现安装功能
				srvXml.append("/>");
				srvXml.append("</div>");

				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin + " 0 0 0");
				srvXml.append("\">\r\n");
				srvXml.append("<img src=\"sys:res\\img\\remove_d_applistview.png\" style=\"width:80%\" ");
				srvXml.append("/>");
				srvXml.append("</div>");

				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin + " 0 0 0");
				srvXml.append("\">\r\n");
				srvXml.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				srvXml.append("href=\"script:srvmng.open?id=" + appInfo.appid_
						+ "\" ");// 实现查看详情功能
				srvXml.append("/>");
				srvXml.append("</div>");

			} else if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NEEDUPDATE) {
				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin + " 0 0 0");
				srvXml.append("\">\r\n");
				srvXml.append("<img src=\"sys:res\\img\\undate_applistview.png\" style=\"width:80%\" ");
				srvXml.append("href=\"script:srvmng.setup?id="
						+ appInfo.appid_ + ".@%#*" + appInfo.serversion_
						+ "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");

				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin + " 0 0 0");
				srvXml.append("\">\r\n");
				srvXml.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				srvXml.append("href=\"script:srvmng.remove?id=" + appInfo.appid_
						+ "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");

				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin + " 0 0 0");
				srvXml.append("\">\r\n");
				srvXml.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				srvXml.append("href=\"script:srvmng.open?id=" + appInfo.appid_
						+ "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");

			} else if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.HIGHVERSION) {
				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin + " 0 0 0");
				srvXml.append("\">\r\n");
				srvXml.append("<img src=\"sys:res\\img\\sync_applistview.png\" style=\"width:80%\" ");
				srvXml.append("href=\"script:srvmng.setup?id="
						+ appInfo.appid_ + ".@%#*" + appInfo.serversion_
						+ "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");

				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin + " 0 0 0");
				srvXml.append("\">\r\n");
				srvXml.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				srvXml.append("href=\"script:srvmng.remove?id=" + appInfo.appid_
						+ "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");

				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin + " 0 0 0");
				srvXml.append("\">\r\n");
				srvXml.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				srvXml.append("href=\"script:srvmng.open?id=" + appInfo.appid_
						+ "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");

			} else if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.LOCALSETUPED
					|| appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.SETUPED) {
				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin + " 0 0 0");
				srvXml.append("\">\r\n");
				srvXml.append("<img src=\"sys:res\\img\\setuped_applistview.png\" style=\"width:80%\" ");
				srvXml.append("/>");
				srvXml.append("</div>");

				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin + " 0 0 0");
				srvXml.append("\">\r\n");
				srvXml.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				srvXml.append("href=\"script:srvmng.remove?id=" + appInfo.appid_
						+ "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");

				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin + " 0 0 0");
				srvXml.append("\">\r\n");
				srvXml.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				srvXml.append("href=\"script:srvmng.open?id=" + appInfo.appid_
						+ "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");
			}
			srvXml.append("</div>\r\n");
		}
		srvXml.append("</body>\r\n");
		xml = srvXml.toString();
		return xml;
	}

	/**
	 * 
	 * @Description: 获取本地应用列表安装状态
	 * @param c_ctx
	 * @return
	 */
	public ArrayList<AppDataInfo> getLocalAppAndSeverApp(Context c_ctx) {
		// Performs the same reconciliation and status grouping as compareLocalAppAndSeverApp but
		// builds no markup. localServices_ is replaced by the grouped list, which is also
		// returned.
		for (int i = 0; i < serverServices_.size(); i++) {
			// 遍历获取的服务器应用列表
			AppDataInfo serverService = serverServices_.get(i);
			boolean isAppExist = false;
			for (int j = 0; j < localServices_.size(); j++) {
				// 遍历本地应用列表
				AppDataInfo localService = localServices_.get(j);
				if (localService != null) {
					// 服务器应用ID和本地应用ID相等
					if (serverService.appid_
							.equalsIgnoreCase(localService.appid_)) {
						isAppExist = true;
						// 比较服务器应用的版本号和本地应用的版本号，大于，需要升级，相等，已经安装，否则高版本
						int ret = Utils.compareVersion(
								serverService.serversion_,
								localService.version_);
						if (ret > 0) {
							localService.setupStatus_ = AppDataInfo.SETUP_STATUS.NEEDUPDATE;
							localService.serversion_ = serverService.serversion_;
						} else if (ret < 0) {
							localService.setupStatus_ = AppDataInfo.SETUP_STATUS.HIGHVERSION;
							localService.serversion_ = serverService.serversion_;
						} else {
							localService.setupStatus_ = AppDataInfo.SETUP_STATUS.SETUPED;
							localService.serversion_ = serverService.serversion_;
						}
					}
				}
			}
			if (!isAppExist) {
				// 遍历完本地所有应用，没有找到，该应用是未安装的应用
				localServices_.add(serverService);
			}

		}

		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo localService = localServices_.get(i);
			boolean isAppExist = false;
			for (int j = 0; j < serverServices_.size(); j++) {
				AppDataInfo serverService = serverServices_.get(j);
				if (localService != null) {
					if (serverService.appid_
							.equalsIgnoreCase(localService.appid_)) {
						isAppExist = true;
						break;
					}
				}
			}
			if (!isAppExist) {
				if (localService != null) {
					localService.setupStatus_ = AppDataInfo.SETUP_STATUS.LOCALSETUPED;
					localService.serversion_ = "";
				}

			}

		}

		// 排序，安装>本地安装>不升级>需要升级>未安装
		ArrayList<AppDataInfo> tempAppList = new ArrayList<AppDataInfo>();

		// The grouping order matches compareLocalAppAndSeverApp, and nulls and other statuses are
		// dropped in the same way.
		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo appInfo = localServices_.get(i);
			if (appInfo != null)
				if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.SETUPED) {
					tempAppList.add(appInfo);
				}
		}
		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo appInfo = localServices_.get(i);
			if (appInfo != null)
				if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.LOCALSETUPED) {
					tempAppList.add(appInfo);
				}
		}
		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo appInfo = localServices_.get(i);
			if (appInfo != null)
				if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.HIGHVERSION) {
					tempAppList.add(appInfo);
				}
		}
		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo appInfo = localServices_.get(i);
			if (appInfo != null)
				if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NEEDUPDATE) {
					tempAppList.add(appInfo);
				}
		}
		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo appInfo = localServices_.get(i);
			if (appInfo != null)
				if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP) {
					tempAppList.add(appInfo);
				}
		}
		// The list is replaced, not sorted in place, so the returned list is the new static one.
		localServices_ = tempAppList;
		return localServices_;
	}

	/**
	 * 
	 * @Description: emp下载应用，下载数已满时加入等待队列
	 * @param appItem
	 */
	public static void processEmpSetupScript(AppDataInfo appItem) {
		// Starts a download of appItem. When the number of running downloads equals the configured
		// maximum, the item goes to the waiting queue and nothing else happens; otherwise a
		// download request is built and sent.
		int currentDownloadingNum = EMPDownLoadManager.getInstance(null).getDownloadIngCount();
		if(currentDownloadingNum == Global.getOaSetInfo().maxDownloadNum){
			EMPDownLoadManager.getInstance(null).addNewWaiteTask(appItem);
			return;
		}
		//信息量采集
		MobArkAgent.onEvent(GaeaMain.context_, "downloadapp_"+appItem.appid_, "下载AppId为"+appItem.appid_+"的应用");
		String appid = appItem.appid_;
		String url = appItem.downloadurl;

		// Marks the pending command as a setup, so later result handling reads it as such.
		reqCommand_ = REQ_COMMAND.CMD_SETUP;
		boolean isBlock_ = false;

		// The request is addressed to the app itself, while its parameters name the home app as
		// caller, the package url and the id to download.
		GaeaReqEvent httpReq = new GaeaReqEvent(appid, 1009);

		httpReq.hashMap_.put("appid", "home_exmobi@welmerex");
		httpReq.hashMap_.put("url", url);
		httpReq.hashMap_.put("downloadappid", appid);

		// The download runs non-blocking and without the progress dialog. The AppDataInfo travels
		// on the request so the code completing the download can reach it.
		httpReq.showNCViewType_ = EventObj.ShowViewState.ShowNcView;
		httpReq.isShowProgress_ = isBlock_;
		httpReq.isBlock = isBlock_;
		httpReq.downLoadType_ = 6;
		httpReq.srcModule_ = 0;
		httpReq.httpMethod_ = Http.HttpMethod.POST;
		// 下载文件更新时要用的实体类
		httpReq.appinfo = appItem;

		// With differential update enabled, an existing MANIFEST.data in the app folder selects
		// gettype "1" and passes its path; otherwise gettype is "0". With the option off, no
		// gettype is sent at all.
		if (Global.getGlobal().appdiffupdate_) {
			String path = Utils.getAppIdFilePath(appid, "MANIFEST.data");
			File fi = new File(path);
			if (fi.exists()) {
				httpReq.hashMap_.put("gettype", "1");
				httpReq.hashMap_.put("manifes.data.path", path);
			} else {
				httpReq.hashMap_.put("gettype", "0");
			}
		}

		EventManager.getInstance().getModule(2)
				.aSend(3, httpReq, GaeaMain.getContext());
	}

	/**
	 * Handles the XML list reply. Both lists are cleared and localServices_ is reloaded from disk,
	 * then each app element becomes a server entry. Sizes are then merged into the local list,
	 * AppManager receives the server list, and the waiting view is closed. A reply without a body
	 * leaves the server list empty but still does the merge and the close.
	 */
	public void processSrvMngListRsp(GaeaRspEvent response) {
		// 清空本地应用数据和服务器应用数据
		localServices_.clear();
		serverServices_.clear();
		// 获取本地应用的信息
		Utils.getAllAppDataInfo(localServices_);
		DomElement root = null;
		boolean isError = false;
		if (response.body_ != null) {
			String htmlBody = new String(response.body_);
			root = DomParser.parseXmlText(htmlBody);
		}
		if (root != null) {
			String name = root.getName();
			// A root named fault or html marks an error page. Its app children are cleared below,
			// so no server apps are kept, yet the local reload and the close of the waiting view
			// still happen.
			if ("fault".equalsIgnoreCase(name)
					|| "html".equalsIgnoreCase(name)) {
				isError = true;
			}
			ArrayList<DomElement> list = root.selectChildNodes("app");
			// With no app children at all the method returns here, skipping the size merge,
			// AppManager.handlerSrvList and the close of the waiting view.
			if (list == null) {
				return;
			}
			if (isError) {
				// 错误处理
				list.clear();
			}
			for (int i = 0; i < list.size(); i++) {
				DomElement Dom = list.get(i);
				if (Dom != null) {
					AppDataInfo serverAppDataInfo = Utils.getAppDataInfo(Dom,
							SrvManager.context_);
					// The parsed version belongs to the server, so it moves into serversion_ and
					// version_ is emptied. This matches how the compare methods read the two
					// fields: serversion_ on the server side, version_ on the local side.
					serverAppDataInfo.serversion_ = serverAppDataInfo.version_;
					serverAppDataInfo.version_ = "";
					serverAppDataInfo.appSizeDescription_ = Dom
							.getAttribute("size");
					// 体验版标志
					if (Global.getGlobal().isDemo) {
						serverAppDataInfo.isDemo_ = true;
					}
					// 判断ID是否为空,有的话，就放入服务器应用列表中
					if (serverAppDataInfo.appid_.length() > 0) {
						serverServices_.add(serverAppDataInfo);
					}
				}
			}
		}
		// 获取服务器的每个应用的大小
		getAllAppSize();
		// 处理服务器应用列表的信息
		AppManager.getInstance().handlerSrvList(serverServices_);
		// 关掉等待对话框
		WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		// Closing the waiting view is the last step, after AppManager has handled the list.
		if (wmg.ncView_ != null) {
			wmg.ncView_.close();
		}
	}

	/**
	 * 
	 * 请求返回后对emp数据进行处理
	 * 
	 * @param appJson
	 */
	public void processEmpGetApplistRsp(JSONObject appJson, String categoryType) {

		// Replaces empMarkServices_ with the apps in the applicationinfos array of appJson, each
		// tagged with categoryType and its artwork url. An app counts as SETUPED when an installed
		// widget has exactly the same id; the match is case-sensitive here, unlike the XML path.
		if (empMarkServices_ != null && empMarkServices_.size() > 0) {
			empMarkServices_.clear();
		}

		// A JSONException, such as a missing key, stops parsing at that element. Entries already
		// added stay, and the waiting view is still closed below.
		try {
			JSONArray applicationinfos = appJson
					.getJSONArray("applicationinfos");
			for (int j = 0; j < applicationinfos.length(); j++) {
				JSONObject app = applicationinfos.getJSONObject(j);
				AppDataInfo serverAppDataInfo = Utils.getAppDataInfo(app);
				serverAppDataInfo.category.add(categoryType);
				serverAppDataInfo.artworkurl = app.getString("artworkurl");
				// 判断ID是否为空,有的话，就放入服务器应用列表中
				if (serverAppDataInfo.appid_.length() > 0) {
					// The installed-widget list is fetched again for each app with a non-empty id.
					ArrayList<AppDataInfo> localApp = AppManager.getInstance()
							.getInstalledWidgets();
					for (int i = 0; i < localApp.size(); i++) {
						AppDataInfo lapp = localApp.get(i);
						if (lapp.appid_.equals(serverAppDataInfo.appid_)) {
							serverAppDataInfo.setupStatus_ = AppDataInfo.SETUP_STATUS.SETUPED;
							break;
						}
					}
					empMarkServices_.add(serverAppDataInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 关掉等待对话框
		WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		if (wmg.ncView_ != null) {
			wmg.ncView_.close();
		}
	}

	/**
	 * 点击左边菜单获取类别应用后之后调用
	 */
	public void processEmpGetAppCategorylistRsp(JSONObject appJson) {
		// On a pad the recommended apps go into empMarkServices_, otherwise into
		// empMarkCategoryServices_; only the target list is cleared.
		if (Global.isPAD) {
			if (empMarkServices_ != null && empMarkServices_.size() > 0) {
				empMarkServices_.clear();
			}
		} else {
			if (empMarkCategoryServices_ != null
					&& empMarkCategoryServices_.size() > 0) {
				empMarkCategoryServices_.clear();
			}
		}

		// 清空应用类别
		AppManager.getInstance().appCategoryList.clear();
		// Each entry of applicationcategory becomes a three-string array of name, app count and
		// image value, in that order, in AppManager.appCategoryList, which was cleared just above.
		try {
			JSONArray category = appJson.getJSONArray("applicationcategory");
			for (int i = 0; i < category.length(); i++) {

				JSONObject applicationCategory = category.getJSONObject(i);

				if (applicationCategory != null) {
					String categoryStr = applicationCategory
							.getString("appcategory");
					String categoryCont = applicationCategory
							.getString("appnumber");
					String artworkrul = applicationCategory
							.getString("artworkrul");
					// 存入应用类型
					String[] appCategory = new String[] { categoryStr,
							categoryCont, artworkrul };
					AppManager.getInstance().appCategoryList.add(appCategory);
				}
			}
			// The recommendapps array is read only after the categories, so if the category part
			// throws, no recommended apps are added.
			JSONArray applicationinfos = appJson.getJSONArray("recommendapps");
			for (int i = 0; i < applicationinfos.length(); i++) {
				JSONObject app = applicationinfos.getJSONObject(i);
				AppDataInfo serverAppDataInfo = Utils.getAppDataInfo(app);
				serverAppDataInfo.category.add("应用推荐");// 应用推荐为默认类别
				serverAppDataInfo.artworkurl = app.getString("artworkurl");

				// 判断ID是否为空,有的话，就放入服务器应用列表中
				if (serverAppDataInfo.appid_.length() > 0) {
					ArrayList<AppDataInfo> localApp = AppManager.getInstance()
							.getInstalledWidgets();
					for (int j = 0; j < localApp.size(); j++) {
						AppDataInfo lapp = localApp.get(j);
						// This uses the same exact-id installed check as processEmpGetApplistRsp.
						if (lapp.appid_.equals(serverAppDataInfo.appid_)) {
							serverAppDataInfo.setupStatus_ = AppDataInfo.SETUP_STATUS.SETUPED;
							break;
						}
					}
					if (Global.isPAD) {
						empMarkServices_.add(serverAppDataInfo);
					} else {
						empMarkCategoryServices_.add(serverAppDataInfo);
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 关掉等待对话框
		WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		if (wmg.ncView_ != null) {
			wmg.ncView_.close();
		}
	}

	/**
	 * Sends a setup request for srvId at the given version: action "2" on the home app, with the
	 * differential-update parameters when that option is on. isBgUpdateApp is carried on the
	 * request event.
	 */
	public static void processSetupScript(String srvId, String version,
			boolean isBgUpdateApp) {

		GaeaReqEvent event = new GaeaReqEvent("home_exmobi@welmerex", 5);
		if (event.hashMap_ == null)
			event.hashMap_ = new LinkeHashMap();
		// reqCommand_ is set before the send, so it already reads CMD_SETUP when the response is
		// handled.
		reqCommand_ = REQ_COMMAND.CMD_SETUP;
		event.hashMap_.put("action", "2");
		event.hashMap_.put("appid", srvId);
		event.hashMap_.put("version", version);
		if (Global.getGlobal().appdiffupdate_) {
			String path = Utils.getAppIdFilePath(srvId, "MANIFEST.data");
			File fi = new File(path);
			if (fi.exists()) {
				event.hashMap_.put("gettype", "1");
				event.hashMap_.put("manifes.data.path", path);
			} else {
				event.hashMap_.put("gettype", "0");
			}
		}
		event.isBgUpdateApp = isBgUpdateApp;
		EventManager.getInstance().getModule(2)
				.aSend(3, event, GaeaMain.getContext());
	}

	/**
	 * Builds the same request as processSetupScript but flagged native "1" and carrying the
	 * package url. processGetServiceRsp routes responses whose native header ends in "1" to
	 * setupNativeAppProc.
	 */
	public static void processNativeSetupScript(String srvId, String version,
			String url) {

		GaeaReqEvent event = new GaeaReqEvent("home_exmobi@welmerex", 5);
		if (event.hashMap_ == null)
			event.hashMap_ = new LinkeHashMap();

		reqCommand_ = REQ_COMMAND.CMD_SETUP;
		event.hashMap_.put("action", "2");
		event.hashMap_.put("appid", srvId);
		event.hashMap_.put("version", version);
		event.hashMap_.put("native", "1");
		event.hashMap_.put("nativeurl", url);
		if (Global.getGlobal().appdiffupdate_) {
			String path = Utils.getAppIdFilePath(srvId, "MANIFEST.data");
			File fi = new File(path);
			if (fi.exists()) {
				event.hashMap_.put("gettype", "1");
				event.hashMap_.put("manifes.data.path", path);
			} else {
				event.hashMap_.put("gettype", "0");
			}
		}
		EventManager.getInstance().getModule(2)
				.aSend(3, event, GaeaMain.getContext());
	}

	/**
	 * Ids are lowercased before deletion because setupAppProc and setupNativeAppProc unpack under
	 * the lowercased id; e.g. "MyApp" removes the folder for myapp.
	 */
	public boolean processRemoveScript(String srvId) {
		srvId = srvId.toLowerCase();
		return removeService(srvId);
	}

	/**
	 * 
	 * @Description: 根据AppID删除应用
	 * @param srvId
	 * @return
	 */
	public boolean removeService(String srvId) {
		// 删除应用的路径 EMP版为apps/ecid/appid，而exmobi版为apps/appid
		String path;
		if (Global.isEMP) {
			path = Utils.getSysFilePath("apps/" + Global.getOaSetInfo().ec_,
					srvId);
		} else {
			path = Utils.getSysFilePath("apps", srvId);
		}
		File appsFile = new File(path);
		// 删除应用文件夹
		FileUtils.deleteFolder(appsFile);
		// Returns true when the folder is gone afterwards, including when it never existed.
		return !appsFile.exists();
	}

	/**
	 * 解压安装包到应用目录
	 * 
	 * @param srvId
	 * @param errInfo
	 * @return
	 */
	public boolean setupService(String srvId, String errInfo, boolean isNative) {
		// The target folder is apps (plus the enterprise code in EMP mode) or nativeapps, named by
		// srvId. The package is always read from tmp/appinfo.dat, so it must be stored there
		// before this call.
		String appidPath = Utils.getSysFilePath(Global.isEMP ? "apps/" + Global.getOaSetInfo().ec_ : "apps", srvId);
		if (isNative) {
			appidPath = Utils.getSysFilePath("nativeapps", srvId);
		}
		String appFile = Utils.getSysFilePath("tmp", "appinfo.dat");

		// unZipFile returns 0 on success. Any other value leaves the package in tmp and reports
		// failure; callers then remove the partly filled folder through removeService.
		int ret = FileUtils.unZipFile(appFile, appidPath + "/");
		if (ret != 0) {
			// 解压失败，如中断，包错误
			return false;
		}

		// 解压成功，删除打包文件
		File fi = new File(appFile);
		// A package that cannot be deleted is only logged, and the setup still counts as
		// successful.
		if (fi.exists() && !fi.delete()) {
			Log.e(tag, "setupService(): Can NOT delete file = " + appFile);
		}
		return true;
	}

	/**
	 * 
	 * @param appid
	 *            应用的id
	 */
	public void handleOpenAppInfo(String appid) {
		// Opens the detail page for a local entry. A null or empty id does nothing. Otherwise each
		// localServices_ entry whose id matches, ignoring case, gets its own page event, since the
		// loop does not stop at the first match.
		if (appid == null || appid.length() <= 0) {
			return;
		}
		for (int i = 0; i < localServices_.size(); i++) {
			AppDataInfo appInfo = localServices_.get(i);
			if (appInfo != null && appInfo.appid_.equalsIgnoreCase(appid)) {
				HashMap<String, String> data = new HashMap<String, String>();
				StringBuffer srvXml = new StringBuffer();
				// The layout uses no top margin, a left margin of 10, a 50-dip image and 25-dip
				// text rows, with dip values converted to pixels.
				int infoTopMargin = 0;
				int infoLeftMargin = 10;
				int centerimgHeight = Utils.changeDipToPx(50);
				int textHeight = Utils.changeDipToPx(25);
				srvXml.append("<body style=\"background-image:url(sys:res\\img\\desktopview\\center_desktopview.png)\">");
				srvXml.append("<div style=\"text-align:center\" >\r\n");
				srvXml.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobgheader_applistview.png);");
				srvXml.append("width:90%;height:10\" />");
				srvXml.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobg_applistview.png);");
				srvXml.append("width:90%;");
				srvXml.append("\" >\r\n");
				File fi = new File(appInfo.centerImage_);
				// An unreadable center image falls back to the default, and the entry keeps the
				// fallback.
				if (!fi.exists() || (appInfo.centerImage_.length() <= 0)
						|| (fi.length() <= 0)) {
					appInfo.centerImage_ = "sys:res\\img\\defaultmain_desktopview.png";
				}
				srvXml.append("<div style=\"width:90%;");
				srvXml.append("margin:" + infoTopMargin + " 0 0 "
						+ infoLeftMargin + "; ");
				srvXml.append("\">\r\n");
				srvXml.append("<img src=\"" + appInfo.centerImage_ + "\" ");
				srvXml.append("style=\"");
				srvXml.append("width:80%;");
				srvXml.append("height:" + centerimgHeight);
				srvXml.append("\" />\r\n");
				srvXml.append("</div>\r\n");
				StringBuffer tempstr = new StringBuffer();
				tempstr.append(appInfo.date_).append("  ")
						.append(appInfo.version_);
				srvXml.append("<div style=\"width:90%;");
				srvXml.append("margin:" + infoTopMargin + " 0 0 "
						+ infoLeftMargin + "; ");
				srvXml.append("\">\r\n");
				srvXml.append("<div style=\"width:100%;");
				srvXml.append("height:" + textHeight);
				srvXml.append("\">\r\n");
				// The buffer is reused for each row: it is cleared, then filled with a label
				// resource, a colon and the value.
				tempstr.delete(0, tempstr.length());
				tempstr.append(ResMng.getResString("exmobi_res_msg_appid"))
						.append(":").append(appInfo.appid_);
				srvXml.append(
						"<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
						.append(tempstr).append("</font>\r\n");
				srvXml.append("</div>\r\n");

				// The client version, server version and size rows appear only when their value is
				// non-empty; e.g. a server-only entry from the XML reply has an empty version_ and
				// so no client version row.
				if (appInfo.version_ != null && (appInfo.version_.length() > 0)) {
					tempstr.delete(0, tempstr.length());
					tempstr.append(
							ResMng.getResString("exmobi_res_msg_versionclient"))
							.append(":").append(appInfo.version_);
					srvXml.append("<div style=\"width:100%;");
					srvXml.append("height:" + textHeight);
					srvXml.append("\">\r\n");
					srvXml.append(
							"<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
							.append(tempstr).append("</font>\r\n");
					srvXml.append("</div>\r\n");
				}

				if (appInfo.serversion_ != null
						&& (appInfo.serversion_.length() > 0)) {
					tempstr.delete(0, tempstr.length());
					tempstr.append(
							ResMng.getResString("exmobi_res_msg_versionserver"))
							.append(":").append(appInfo.serversion_);
					srvXml.append("<div style=\"width:100%;");
					srvXml.append("height:" + textHeight);
					srvXml.append("\">\r\n");
					srvXml.append(
							"<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
							.append(tempstr).append("</font>\r\n");
					srvXml.append("</div>\r\n");
				}

				if ((appInfo.appSizeDescription_ != null)
						&& (appInfo.appSizeDescription_.length() > 0)) {
					tempstr.delete(0, tempstr.length());
					tempstr.append(ResMng.getResString("exmobi_res_msg_size"))
							.append(":").append(appInfo.appSizeDescription_);
					srvXml.append("<div style=\"width:100%;");
					srvXml.append("height:" + textHeight);
					srvXml.append("\">\r\n");
					srvXml.append(
							"<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
							.append(tempstr).append("</font>\r\n");
					srvXml.append("</div>\r\n");
				}

				tempstr.delete(0, tempstr.length());
				tempstr.append(ResMng.getResString("exmobi_res_msg_status"))
						.append(":");
				// The status text comes from one resource per SETUP_STATUS value; any other status
				// leaves just the label and colon.
				if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.SETUPED) {
					tempstr.append(ResMng
							.getResString("exmobi_res_msg_setuped"));
				}
				else if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP) {
					tempstr.append(ResMng
							.getResString("exmobi_res_msg_notsetup"));
				} else if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NEEDUPDATE) {
					tempstr.append(ResMng
							.getResString("exmobi_res_inter_needupdate"));
				} else if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.LOCALSETUPED) {
					tempstr.append(ResMng
							.getResString("exmobi_res_msg_localsetup"));
				} else if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.HIGHVERSION) {
					tempstr.append(ResMng
							.getResString("exmobi_res_msg_hightversion"));
				}

				srvXml.append("<div style=\"width:100%;");
				srvXml.append("height:" + textHeight);
				srvXml.append("\">\r\n");
				srvXml.append(
						"<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
						.append(tempstr).append("</font>\r\n");
				srvXml.append("</div>\r\n");
				tempstr.delete(0, tempstr.length());
				tempstr.append(appInfo.description_);
				srvXml.append("<div style=\"width:100%;");
				srvXml.append("\">\r\n");
				srvXml.append(
						"<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
						.append(tempstr).append("</font>\r\n");
				srvXml.append("</div>\r\n");
				srvXml.append("</div>\r\n");

				srvXml.append("<div style=\"width:90%;");
				srvXml.append("margin:" + infoTopMargin + " 0 0 "
						+ infoLeftMargin + "; ");
				srvXml.append("\">\r\n");

				// The action buttons mirror the popup menu. Installed or local-only apps get
				// remove, not-installed apps get setup, and update or sync come paired with remove
				// at 50% width each.
				if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.SETUPED) {
					srvXml.append("<div style=\"width:100%;text-align:center\" >");
					srvXml.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:40%\" ");
					srvXml.append("href=\"script:srvmng.remove?id="
							+ appInfo.appid_ + "\" ");
					srvXml.append("/>");
					srvXml.append("</div>");
				} else if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP) {

					srvXml.append("<div style=\"width:100%;text-align:center\" >");
					srvXml.append("<img src=\"sys:res\\img\\applistview\\setup_applistview.png\" style=\"width:40%\" ");
					srvXml.append("href=\"script:srvmng.setup?id="
							+ appInfo.appid_ + ".@%#*" + appInfo.serversion_
							+ "\" ");
					srvXml.append("/>");
					srvXml.append("</div>");
				} else if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NEEDUPDATE) {

					srvXml.append("<div style=\"width:50%;text-align:center\" >");
					srvXml.append("<img src=\"sys:res\\img\\applistview\\undate_applistview.png\" style=\"width:80%\" ");
					srvXml.append("href=\"script:srvmng.setup?id="
							+ appInfo.appid_ + ".@%#*" + appInfo.serversion_
							+ "\" ");
					srvXml.append("/>");
					srvXml.append("</div>");
					srvXml.append("<div style=\"width:50%;text-align:center\" >");
					srvXml.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:80%\" ");
					srvXml.append("href=\"script:srvmng.remove?id="
							+ appInfo.appid_ + "\" ");
					srvXml.append("/>");
					srvXml.append("</div>");
				} else if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.LOCALSETUPED) {
					srvXml.append("<div style=\"width:100%;text-align:center\" >");
					srvXml.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:40%\" ");
					srvXml.append("href=\"script:srvmng.remove?id="
							+ appInfo.appid_ + "\" ");
					srvXml.append("/>");
					srvXml.append("</div>");
				} else if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.HIGHVERSION) {

					srvXml.append("<div style=\"width:50%;text-align:center\" >");
					srvXml.append("<img src=\"sys:res\\img\\applistview\\sync_applistview.png\" style=\"width:80%\" ");
					srvXml.append("href=\"script:srvmng.setup?id="
							+ appInfo.appid_ + ".@%#*" + appInfo.serversion_
							+ "\" ");
					srvXml.append("/>");
					srvXml.append("</div>");
					srvXml.append("<div style=\"width:50%;text-align:center\" >");
					srvXml.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:80%\" ");
					srvXml.append("href=\"script:srvmng.remove?id="
							+ appInfo.appid_ + "\" ");
					srvXml.append("/>");
					srvXml.append("</div>");
				}
				srvXml.append("</div>");
				srvXml.append("</div>\r\n");
				srvXml.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobgfooter_applistview.png);");
				srvXml.append("width:90%;height:10\" />");
				srvXml.append("<br/>");
				srvXml.append("</body>\r\n");

				// The page is the sys/appinfo.uixml template with the built markup substituted for
				// the appinfo variable, opened as page type 22 in the current window.
				String seted = Global.getOaSetInfo().language_;
				String path = Utils.getSysFilePath("sys", "appinfo.uixml");
				if (!seted.equals("EN")) {
					path = Utils.getSysFilePath("sys", "appinfo.uixml");
				}
				data.put("appinfo", srvXml.toString());
				String content = FileUtils.readTxtFile(path, data,
						GaeaMain.getContext());
				OpenPageEvent event = new OpenPageEvent();
				event.xhtml_ = content;
				event.target_ = 1;
				event.isNewWindow_ = false; // 父窗口打开
				event.pageType_ = 22; // 打开窗口 应用信息界面
				EventManager.getInstance().getModule(2)
						.aSend(0, event, GaeaMain.getContext());
			}
		}
	}

	/**
	 * Handles a setup response. The progress view is shown on the UI thread, then a worker thread
	 * unpacks the package. A gettype header of "1" means a differential update; any other value
	 * first removes the existing app folder and reinstalls in full. A native header ending in "1"
	 * selects setupNativeAppProc, otherwise setupAppProc. Afterwards, if this app is in the active
	 * window, the app is exited on the UI thread.
	 */
	public void processGetServiceRsp(final GaeaRspEvent response,
			final Context context) {
		// An appid in the response map overrides response.appid_, which the worker thread then
		// uses for every step.
		String appid = response.hashMap_.get("appid");
		if (appid != null && appid.length() > 0) {
			response.appid_ = appid;
		}
		final Activity activity;
		boolean flag = true;
		// Progress is shown by default; a registered script caller decides instead through its
		// isShowSetupAppProgress flag.
		if (pCallBack_ != null && CallBackManager.getInstance().isExist(pCallBack_)) {
			JSAppManager p = (JSAppManager) pCallBack_;
			flag = p.isShowSetupAppProgress;
		}

		// The top activity is preferred as the host for dialogs; the passed context is cast to
		// Activity only when there is none.
		Activity tempAct = GaeaMain.getTopActivity();
		if (tempAct == null) {
			tempAct = (Activity) context;
		}
		activity = tempAct;
		final boolean isShowNetConnent = flag;
		final WinManagerModule pWinManagerModule = ((WinManagerModule) EventManager
				.getInstance().getModule(0));
		if (pWinManagerModule.ncView_ != null && isShowNetConnent) {
			// The view is touched only on the UI thread, hence the post. A background update shows
			// the silent-update state instead of the normal setup state.
			Utils.openPageHander.post(new Runnable() {

				@Override
				public void run() {
					final NetConnentView pView = pWinManagerModule.ncView_;
					// Any earlier progress is closed before the view is reset and shown again from
					// zero.
					pView.closeProgress();
					pWinManagerModule.showView_ = EventObj.ShowViewState.ShowNcView;
					pView.transactionID_ = -99999;
					pView.isCancel_ = false;
					pView.iswhirling_ = true;
					if (response.isBgUpdateApp) {
						pView.appState_ = EventObj.ShowViewState.BGappSetup;// 后台静默更新
					} else {
						pView.appState_ = EventObj.ShowViewState.showSetupApp;
					}
					pView.showProgress(0, 0, EventObj.NetStatus.SetupApp, activity);
				}
			});
		}

		new Thread() {
			@Override
			public void run() {
				boolean isAppDiffUpdate;
				// The response must carry a gettype header, because its value is read without a
				// null check.
				if (response.hmHeader_.get("gettype").equalsIgnoreCase("1")) {
					isAppDiffUpdate = true;
				} else {
					isAppDiffUpdate = false;
					// A full install starts from an empty folder, so files from the previous
					// version do not remain.
					processRemoveScript(response.appid_);
				}
				// A missing native header selects the regular setup path.
				if (response.hmHeader_.get("native") != null
						&& response.hmHeader_.get("native").endsWith("1")) {
					setupNativeAppProc(SrvManager.this, activity,
							response.appid_, isAppDiffUpdate);
				} else {
					setupAppProc(SrvManager.this, activity, response.appid_,
							isAppDiffUpdate, response.isBgUpdateApp);
				}
				if ((pWinManagerModule.getActiveWindow() != null)
						&& pWinManagerModule.getActiveWindow().appId_
								.equals(response.appid_)) {
					Utils.openPageHander.post(new Runnable() {

						@Override
						public void run() {
							Utils.doExitApp(activity);
						}
					});
				}
			}

		}.start();

	}

	/**
	 * 下载完成后处理EMP返回的数据
	 */
	public void processEmpGetServiceRsp(final String appid,
			final String getType, final String filePath,
			final String deleteFileKey) {

		// Makes the same decision as processGetServiceRsp on a worker thread: getType "1" selects
		// a differential update, and anything else removes the old folder first. setupEmpAppProc
		// then installs the package at filePath with the global context. getType must not be null.
		new Thread() {
			@Override
			public void run() {
				boolean isAppDiffUpdate;
				if (getType.equalsIgnoreCase("1")) {
					isAppDiffUpdate = true;
				} else {
					isAppDiffUpdate = false;
					processRemoveScript(appid);
				}
				setupEmpAppProc(SrvManager.this, GaeaMain.context_, appid,
						isAppDiffUpdate, filePath, deleteFileKey);
			}

		}.start();

	}

	/**
	 * 安装EMP下载之后的应用
	 * 
	 * @param srvManager
	 * @param context
	 * @param appId
	 * @param isDiffUpgradeApp
	 * @param appFile
	 * @param deleteFileKey
	 */
	public void setupEmpAppProc(SrvManager srvManager, Context context,
			final String appId, boolean isDiffUpgradeApp, String appFile,
			final String deleteFileKey) {
		// Installs a downloaded EMP package. An app already known to AppManager makes this an
		// update, and its version is kept for the install report. On success the app database is
		// created and the completion work is posted to the UI thread. On failure reqCommand_
		// becomes CMD_SETUPFAILED, the folder is removed and a failure toast is posted.
		isUpdate = false;
		boolean success;
		String oldVersion = "";
		AppDataInfo localApp = AppManager.getInstance().getAppinfoByAppId(appId);
		if (localApp != null) {
			oldVersion = localApp.version_;
			isUpdate = true;
		}
		if (isDiffUpgradeApp) {
			success = differentialUpgrade(appId, false);
		} else {
			// 安装文件夹路径
			String appidPath = Utils.getSysFilePath("apps/"
					+ Global.getOaSetInfo().ec_, appId);
			// The download record under deleteFileKey is deleted only after a successful unpack,
			// so a failed unpack keeps it.
			int ret = FileUtils.unZipFile(appFile, appidPath + "/");
			Log.e("setupEmpAppProc---ret==", "" + ret);
			if (ret != 0) {
				// 解压失败，如中断，包错误
				success = false;
			} else {
				// 解压成功，删除打包文件
				EMPDownLoadManager.getInstance(null)
						.deleteData(deleteFileKey);
				success = true;
			}

		}

		// A failed install leaves no app folder behind.
		if (!success) {
			reqCommand_ = REQ_COMMAND.CMD_SETUPFAILED;
			removeService(appId);
		}

		if (success) {
			DataBaseManager.createInstance(context).createAppDataBase(appId);
			// The old version is copied into a final local so the posted runnable can include it
			// in the update report.
			final String oldAppVersion = oldVersion;
			Utils.openPageHander.post(new Runnable() {

				@Override
				public void run() {
					// Widgets are refreshed before the app is looked up. When the lookup finds
					// nothing, no completion call, toast, counter change or report follows.
					AppManager.getInstance().updateAllWidget();
					final AppDataInfo info = AppManager.getInstance()
							.getAppinfoByAppId(appId);
					if (info != null) {
						EMPDownLoadManager.getInstance(null).installAppComplete(
								appId);
						String message = info.name_;
						if (isUpdate) {
							message += "更新完成";
						} else {
							message += "安装完成";
						}

						// 如果是静默安装的需要判断是否安装成功
						if (info.apptype.equals("2") && info.waitInstall) {
							// 如果在后台安装成功了就不弹出安装步骤
							if (Global.getOaSetInfo().rootInstall) {
								// For a root install, waitInstall is cleared at once, which also
								// lets the install report below go out immediately. The package
								// sits at apps/<ec>/<appId>/application.apk under the file root.
								info.waitInstall = false;
								StringBuffer sb = new StringBuffer();
								sb.append(Global.getFileRootPath() + "apps");
								sb.append("/");
								sb.append(Global.getOaSetInfo().ec_);
								sb.append("/");
								sb.append(appId);
								sb.append("/application.apk");
								final StringBuffer curPath = sb;
								message = info.name_ + "下载完成，开始启动后台安装";
								final String applicationName = info.name_;
								// Watchdog: if the package file still exists 15000 ms later, the
								// background install is treated as failed. The system installer is
								// then started with a receiver registered for package added and
								// replaced, and waitInstall and installFail are set. A
								// registration error is ignored, so the install still starts.
								Utils.openPageHander.postDelayed(
										new Runnable() {

									@Override
									public void run() {
										// 如果系统应用安装失败执行系统默认安装方法
										if (new File(curPath.toString())
												.exists()) {
											Toast.makeText(
													GaeaMain.context_,
													applicationName
															+ "后台安装失败,开始普通安装",
													Toast.LENGTH_LONG).show();
											// 安装失败是添加广播监听
											info.waitInstall = true;
											info.installFail = true;
											AppInstallBroadCastReceiver appInstallRegisterReceiver = new AppInstallBroadCastReceiver();
											appInstallRegisterReceiver.oldAppversion = Utils
													.getAppVersionByPackageName(
															GaeaMain.context_,
															info.apppackage);
											IntentFilter filter = new IntentFilter();
											filter.addAction(Intent.ACTION_PACKAGE_ADDED);
											filter.addDataScheme("package");
											filter.addAction(Intent.ACTION_PACKAGE_REPLACED);

											// 注册监听
											try {
												GaeaMain.context_
														.registerReceiver(
																appInstallRegisterReceiver,
																filter);
											} catch (Exception e) {
											}
											// The system installer starts only after the receiver
											// is registered, so its package added or replaced
											// broadcast can reach it.
											Utils.installAndroidApp(appId);
										}
									}

								}, 15000);

								// 新起一个线程
								new Thread(new Runnable() {

									@Override
									public void run() {
										// Utils.install runs off the UI thread. On success the
										// package file is deleted, which is what keeps the
										// watchdog above from falling back; on failure the same
										// fallback is posted right away.
										boolean result = Utils.install(curPath
												.toString());
										if (result) {
											// 如果安装成功删除安装包
											Utils.openPageHander
													.post(new Runnable() {

														@Override
														public void run() {
															Toast.makeText(
																	GaeaMain.context_,
																	applicationName
																			+ "安装成功",
																	Toast.LENGTH_LONG)
																	.show();
														}
													});
											new File(curPath.toString())
													.delete();
											info.waitInstall = false;
											EMPDownLoadManager.getInstance(
													null).installComplete();
										} else {
											// 如果后台安装失败执行系统默认安装方法
											Utils.openPageHander
													.post(new Runnable() {

														@Override
														public void run() {
															Toast.makeText(
																	GaeaMain.context_,
																	applicationName
																			+ "后台安装失败,开始普通安装",
																	Toast.LENGTH_LONG)
																	.show();
															// 安装失败是添加广播监听
															info.installFail = true;
															AppInstallBroadCastReceiver appInstallRegisterReceiver = new AppInstallBroadCastReceiver();
															appInstallRegisterReceiver.oldAppversion = Utils
																	.getAppVersionByPackageName(
																			GaeaMain.context_,
																			info.apppackage);

															IntentFilter filter = new IntentFilter();
															filter.addAction(Intent.ACTION_PACKAGE_ADDED);
															filter.addDataScheme("package");
															filter.addAction(Intent.ACTION_PACKAGE_REPLACED);

															// 注册监听
															try {
																GaeaMain.context_
																		.registerReceiver(
																				appInstallRegisterReceiver,
																				filter);
															} catch (Exception e) {
															}
															Utils.installAndroidApp(appId);
														}
													});
										}
									}

								}).start();
							} else {
								// Without root install, the user is pointed to the download
								// manager and waitInstall stays set.
								message = info.name_ + "下载完成，请至下载管理安装";
							}
						}
						Toast.makeText(GaeaMain.context_, message,
								Toast.LENGTH_LONG).show();
						// 待更新应用数量提示在此处减少
						if (isUpdate) {
							// One pending update is consumed, clamped at zero; e.g. a count of 1
							// becomes 0, and a count of 0 stays 0 instead of -1. Any open
							// workspace and manager screens then refresh their update hint.
							int tipconut = EmpManager.getInstance()
									.getUpdataConut() - 1;
							tipconut = tipconut <= 0 ? 0 : tipconut;
							EmpManager.getInstance().setUpdataConut(tipconut);
							// 当前应用更新结束，处理各个界面“更新”按钮提示
							if (EmpWorkSpaceActivity.EmpWorkSpaceInstance != null)
								EmpWorkSpaceActivity.EmpWorkSpaceInstance
										.refreshUpdateTip();
							if (EmpAppManagerActivity.EmpAppManagerActivityInstance != null)
								EmpAppManagerActivity.EmpAppManagerActivityInstance
										.showUptataTip();
						}
						// 应用安装上报
						if (Global.isEMP) {
							// Apps that are not apptype "2" are reported, and so are apptype "2"
							// apps no longer waiting to install. A package still waiting for the
							// user is not reported here.
							if (!info.apptype.equals("2")
									|| (info.apptype.equals("2") && !info.waitInstall)) {
								OaSetInfo oaset = Global.getOaSetInfo();
								HttpRequestEvent event = new HttpRequestEvent();
								event.apn_ = oaset.apn_;
								event.reqMethod_ = Http.HttpMethod.POST;
								// The report is a POST built from settings and device fields, with
								// the old version captured before the unpack.
								event.severUrl_ = Global.getGlobal()
										.getEmpServerUrl(1011);

								event.httpHeader_.put("User-Agent",
										"GAEA-Client");
								event.httpHeader_.put("cmd", "APPUPDATEREPORT");
								event.httpHeader_
										.put("Accept-Encoding", "gzip");

								JSONObject requestData = new JSONObject();
								try {
									JSONArray appArray = new JSONArray();
									JSONObject data = new JSONObject();
									data.put("ecid",
											Global.getOaSetInfo().ec_);
									data.put("loginname",
											Global.getOaSetInfo().account);
									data.put("esn", Global.getGlobal().imei_);
									data.put("imsi", Global.getGlobal().imsi_);
									data.put("hsetname", "");
									data.put("hsetmodel",
											Global.getGlobal().phoneModel_);
									data.put("wifimac",
											Global.getGlobal().deviceMac_);
									data.put("ostype", "android");
									data.put("ispad", Global.getGlobal()
											.getDeviceType().equals("pad") ? "1"
											: "0");

									data.put("osversion",
											Global.getGlobal().osVersion_);
									data.put("clientid", Utils.getClientID());
									data.put("applicationid", appId);
									// The timestamp pattern has two spaces between date and time,
									// as written.
									DateFormat format = new SimpleDateFormat(
											"yyyy-MM-dd  HH:mm:ss");
									String time = format.format(Calendar
											.getInstance().getTime());
									data.put("createtime", time);
									data.put("applicationname", info.name_);
									data.put("applicationversion", info.version_);
									data.put("applicationoldversion",
											oldAppVersion);

									// When the check with argument 0 passes, CommonUtil supplies
									// the network type. Otherwise, if the check with argument 1
									// passes, the type is "wifi"; failing both, it stays empty.
									String netType = "";
									if (NetworkUtil.isNetworkAvailable(
											(Activity) GaeaMain.context_, true,
											0)) {
										netType = CommonUtil
												.getNetworkType(GaeaMain.context_);
									} else if (NetworkUtil.isNetworkAvailable(
											(Activity) GaeaMain.context_, true,
											1)) {
										netType = "wifi";
									}
									data.put("networktype", netType);
									data.put("clientversion", "1.0.0");

									appArray.put(data);
									requestData
											.put("appupdateinfo", appArray);
									requestData.put("version", "1.0.0.0");

								} catch (JSONException e) {
								}
								// A JSON error leaves requestData partly filled, and the request
								// is still posted.
								event.requestData = requestData;

								EventManager.getInstance().postEvent(1, event,
										GaeaMain.getContext());
							}
						}
					}
				}
			});

		} else {
			Utils.openPageHander.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(GaeaMain.context_,
							"应用安装失败", Toast.LENGTH_LONG)
							.show();
					// On failure, installAppComplete is still called for this id.
					EMPDownLoadManager.getInstance(null).installAppComplete(
							appId);
				}
			});
		}
	}

	/**
	 * 删除EMP下载应用. Returns whether the app was found and its removal started; the removal runs
	 * on its own thread, which tells its outcome.
	 */
	public static boolean processUnloadScript(final String srvId,
			final String srvVersion, final Context context,
			final Function onRemoveAppCallBack_,
			final boolean isbackground) {
		// The removal progress is shown before anything else, even when the app turns out to be
		// unknown and false is returned.
		boolean isRemoved = false;
		final WinManagerModule pWinManagerModule = ((WinManagerModule) EventManager
				.getInstance().getModule(0));
		if (pWinManagerModule.ncView_ != null) {
			final NetConnentView pView = pWinManagerModule.ncView_;
			pView.closeProgress();
			pWinManagerModule.showView_ = EventObj.ShowViewState.ShowNcView;
			pView.transactionID_ = -99999;
			pView.isCancel_ = false;
			pView.iswhirling_ = true;
			pView.appState_ = EventObj.ShowViewState.showRemoveApp;
			pView.showProgress(0, 0, EventObj.NetStatus.ConnectServer, context);
		}
		// Name and version are captured now, before the folder is deleted, for the uninstall
		// report.
		AppDataInfo info = AppManager.getInstance().getAppinfoByAppId(srvId);
		if (info != null) {
			final String localVersion = info.version_;
			final String appName = info.name_;
			final AppDataInfo  appInfo=info;
			new Thread() {
				@Override
				public void run() {
					// Deletes the app folder and its data/db/<id>.db3 file and stores the script
					// callback.
					res = SrvManager.removeService(srvId, true,
							onRemoveAppCallBack_);
					// A foreground removal reports its outcome. A background removal only
					// refreshes widgets and closes the local detail screen when removal succeeded.
					if (!isbackground) {
						if (!res) {
							Utils.openPageHander.post(new Runnable() {

								@Override
								public void run() {
									if (Global.isEMP) {
										Toast.makeText(
												context,
												ResMng.getResString("EXMOBI_RES_MSG_UNINSTAFAIL"),
												Toast.LENGTH_SHORT).show();
									} else {
										Utils.showSysAlertInfo(
												UIbase.AlertType.ALERT_INFO,
												ResMng.getResString("EXMOBI_RES_MSG_UNINSTAFAIL"),
												ResMng.getResString("EXMOBI_RES_MSG_TIP"),
												"", context);
									}
								}
							});
						} else {
							// 如果需要后台卸载执行如下代码
							if (Global.isEMP
									&& appInfo.apptype.equals("2") && !appInfo.waitInstall
									&& Global.getOaSetInfo().rootInstall) {
								// Starts a background uninstall for a root-installed apptype "2"
								// app. installFail is raised before Utils.unInstall and lowered
								// when it returns; a false result opens the system delete screen
								// directly.
								new Thread(new Runnable() {

									@Override
									public void run() {
										// 后台卸载，失败时调用系统卸载界面
										appInfo.installFail = true;
										boolean result=Utils.unInstall(appInfo.apppackage);
										appInfo.installFail = false;
										if (!result) {
											Utils.openPageHander
													.post(new Runnable() {

														@Override
														public void run() {
															Uri uri = Uri
																	.parse("package:" + appInfo.apppackage);
															Intent deleteintent = new Intent(
																	Intent.ACTION_DELETE,
																	uri);
															context.startActivity(deleteintent);
														}
													});
										}
									}

								}).start();
								// Watchdog: if installFail is still raised after 10000 ms,
								// Utils.unInstall has not returned yet, so the system delete
								// screen is opened as well.
								Utils.openPageHander.postDelayed(new Runnable() {

									@Override
									public void run() {
										// 如果系统应用卸载失败执行系统默认卸载方法
										if (appInfo.installFail) {
											Toast.makeText(
													GaeaMain.context_,
													"后台卸载失败",
													Toast.LENGTH_SHORT).show();
											Uri uri = Uri
													.parse("package:" + appInfo.apppackage);
											Intent deleteintent = new Intent(
													Intent.ACTION_DELETE, uri);
											GaeaMain.context_
													.startActivity(deleteintent);
										}
									}

								}, 10000);
							}
							Utils.openPageHander.post(new Runnable() {

								@Override
								public void run() {
									// AppViewActivity and the local detail screen get a close
									// action, while the desktop is refreshed in place. In EMP mode
									// without a close action only a toast appears, and EMP on a
									// pad shows a toast and hides the group view. Every other case
									// shows an alert that runs the close action.
									String nextAction = "";
									AppManager.getInstance().updateAllWidget();
									if (context instanceof AppViewActivity) {
										nextAction = "script:closeactivity";
									} else if (context instanceof DeskTopActivity) {
										((DeskTopActivity) context)
												.refreshDesktopGird();
									} else if (context instanceof EmpAppLocalDetialActivity) {
										nextAction = "script:closeactivity";
									}
									if (Global.isEMP && nextAction.length() <= 0) {
										Toast.makeText(
												context,
												ResMng.getResString("exmobi_res_msg_removesuccess"),
												Toast.LENGTH_SHORT).show();
									} else if (Global.isEMP && Global.isPAD) {
										Toast.makeText(
												context,
												ResMng.getResString("exmobi_res_msg_removesuccess"),
												Toast.LENGTH_SHORT).show();
										EmpWorkspecePadActivity.EmpPadWorkSpaceInstance
												.setsetActivityToGroupGone();
									}

									else {

										AlertShowEvent show = new AlertShowEvent(
												UIbase.AlertType.ALERT_INFO,
												ResMng
														.getResString("EXMOBI_RES_MSG_TIP"),
												ResMng
														.getResString("exmobi_res_msg_removesuccess"),
												nextAction, "", null);
										WinManagerModule pWinManagerModule = (WinManagerModule) EventManager
												.getInstance().getModule(0);
										pWinManagerModule
												.showAlert(show.itype_,
														show.title_,
														show.msg_,
														show.nextaction_, null,
														"", context, false);

									}

								}
							});
						}
					}else{
						Utils.openPageHander.post(new Runnable() {

							@Override
							public void run() {
								AppManager.getInstance().updateAllWidget();
								if(res && context instanceof EmpAppLocalDetialActivity){
									((Activity) context).finish();
								}
							}
						});
					}

					// 关掉等待对话框
					WinManagerModule pWinManagerModule = ((WinManagerModule) EventManager
							.getInstance().getModule(0));
					// The progress view is closed from the worker thread; both branches above have
					// only posted their UI work by this point.
					if (pWinManagerModule.ncView_ != null) {
						NetConnentView pView = pWinManagerModule.ncView_;
						pView.closeProgress();
					}

					// The uninstall report, database removal and message cleanup run whether or
					// not the folder removal succeeded.
					if (Global.getGlobal().isEMP) {
						OaSetInfo oaset = Global.getOaSetInfo();
						HttpRequestEvent event = new HttpRequestEvent();
						event.apn_ = oaset.apn_;
						event.reqMethod_ = Http.HttpMethod.POST;
						event.severUrl_ = Global.getGlobal().getEmpServerUrl(
								1011);

						event.httpHeader_.put("User-Agent", "GAEA-Client");
						event.httpHeader_.put("cmd", "APPUNINSTALLREPORT");
						event.httpHeader_.put("Accept-Encoding", "gzip");
						JSONObject requestData = new JSONObject();
						try {
							JSONArray appArray = new JSONArray();
							JSONObject data = new JSONObject();
							data.put("ecid", Global.getOaSetInfo().ec_);
							data.put("loginname", Global.getOaSetInfo().account);
							data.put("esn", Global.getGlobal().imei_);
							data.put("applicationid", srvId);

							DateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd  HH:mm:ss");
							String time = format.format(Calendar.getInstance()
									.getTime());
							data.put("createtime", time);
							data.put("applicationname", appName);
							data.put("applicationversion", localVersion);

							appArray.put(data);
							requestData.put("appuninstallinfo", appArray);
							requestData.put("version", "1.0.0.0");

						} catch (JSONException e) {
						}
						event.requestData = requestData;

						EventManager.getInstance().postEvent(1, event,
								GaeaMain.getContext());
						DataBaseManager.createInstance(context)
								.removeAppDataBase(srvId);
						Services.docMng.deleteMessagebyAppId(srvId);
					} else {
						OaSetInfo oaset = Global.getOaSetInfo();
						HttpRequestEvent event = new HttpRequestEvent();
						event.apn_ = oaset.apn_;
						event.reqMethod_ = Http.HttpMethod.POST;

						// Outside EMP mode the server address depends on isNewServer_: the BCS url
						// when it is set, the management url otherwise.
						if (oaset.isNewServer_) {
							event.severUrl_ = Global.getGlobal()
									.getBcsServerUrl();
						} else {
							event.severUrl_ = Global.getGlobal()
									.getMngServerUrl();
						}
						Utils.setHttpCommonHeader(event.httpHeader_, true,
								false);
						event.httpHeader_.put("cmd", "UNINSTALLAPP");
						event.httpHeader_.put("appid", srvId);
						event.httpHeader_.put("Accept-Encoding", "gzip");// 返回数据进行压缩
						event.httpHeader_.put("dpi", Global.getGlobal()
								.getDeviceDPI());
						event.httpHeader_.put("devicetype", Global.getGlobal()
								.getDeviceType());
						event.srcModule_ = 4;
						EventManager.getInstance().postEvent(1, event,
								GaeaMain.getContext());
						DataBaseManager.createInstance(context)
								.removeAppDataBase(srvId);
						Services.docMng.deleteMessagebyAppId(srvId);
					}
				}
			}.start();
			isRemoved = true;
		}
		return isRemoved;
	}

	/**
	 * Removes an app on a worker thread. The server is told first with UNINSTALLAPP, then
	 * removeAppProc deletes the app locally and the app's messages are dropped. The server request
	 * is posted whether or not the local removal later succeeds.
	 */
	public void removeApp(final String appid, final Context context) {
		new Thread() {
			@Override
			public void run() {
				OaSetInfo oaset = Global.getOaSetInfo();
				HttpRequestEvent event = new HttpRequestEvent();
				event.apn_ = oaset.apn_;
				event.reqMethod_ = Http.HttpMethod.POST;

				if (oaset.isNewServer_) {
					event.severUrl_ = Global.getGlobal().getBcsServerUrl();
				} else {
					event.severUrl_ = Global.getGlobal().getMngServerUrl();
				}
				Utils.setHttpCommonHeader(event.httpHeader_, true, false);
				event.httpHeader_.put("cmd", "UNINSTALLAPP");
				event.httpHeader_.put("appid", appid);

				event.srcModule_ = 4;
				EventManager.getInstance().postEvent(1, event,
						GaeaMain.getContext());
				removeAppProc(appid, context);
				Services.docMng.deleteMessagebyAppId(appid);
			}
		}.start();
	}

	/**
	 * Deletes the lowercased app folder and its database. A registered pCallBack_ gets a
	 * CallBackEvent with wParam_ 101 and the success flag; otherwise only a failure produces an
	 * error alert. The database is removed in both branches, even after a failed folder removal.
	 */
	public void removeAppProc(String appid, Context context) {
		boolean success = processRemoveScript(appid);
		if (pCallBack_ != null && CallBackManager.getInstance().isExist(pCallBack_)) {
			EventObj.CallBackEvent event = new EventObj.CallBackEvent();
			event.isSuccess_ = success;
			event.wParam_ = 101;
			DataBaseManager.createInstance(context).removeAppDataBase(appid);
			pCallBack_.handleEvent(event, context);
		} else {
			if (!success) {
				AlertShowEvent event = new AlertShowEvent(
						UIbase.AlertType.ALERT_ERROR, ResMng
								.getResString("EXMOBI_RES_MSG_TIP"), ResMng
								.getResString("exmobi_RES_MSG_UNINSTAFAIL"),
						"", "", null);
				EventManager.getInstance().postEvent(0, event, context);
			}
			DataBaseManager.createInstance(context).removeAppDataBase(appid);
		}
	}

	/**
	 * Removes the app folder at root/apps[/ec]/<srvId>/ and, when isUnload is set, the
	 * data/db/<srvId>.db3 file. Unlike the one-argument overload, a folder that does not exist
	 * yields false, because the flag is set only inside the directory check. The id is used as
	 * given, without lowercasing.
	 */
	public static boolean removeService(String srvId, boolean isUnload,
			Function onRemoveAppCallBack_) {
		// 删除apps下的srvId内容
		isRemoveAppSuccess_ = false;
		jsOnRemoveAppCallBack_ = onRemoveAppCallBack_;

		String folderPath = Global.getFileRootPath() + "apps";
		if (Global.isEMP) {
			folderPath += "/";
			folderPath += Global.getOaSetInfo().ec_;
		}

		folderPath += "/" + srvId + "/";

		File folder = new File(folderPath);
		if (folder.isDirectory()) {
			FileUtils.deleteFolder(folder);
			isRemoveAppSuccess_ = !folder.exists();

		}

		if (isUnload) {
			// 删除data/db下面的"srvId.db3"
			String appDatePath = Global.getFileRootPath() + "data/db/" + srvId
					+ ".db3";
			FileUtils.deleteFile(appDatePath);
		}
		return isRemoveAppSuccess_;
	}

	/**
	 * Rebuilds the management page. The local list is reloaded from disk and merged with the
	 * server list from the last reply, and the markup fills the appsinfo variable of the template
	 * (srvmng_en for EN, srvmng otherwise). The page then opens as type 21; when the merged list
	 * is empty, an info alert is shown instead.
	 */
	public static void updateSrvMngList(Context context) {

		// 更新本地应用列表的相关信息
		localServices_.clear();
		Utils.getAllAppDataInfo(localServices_);
		// getAllAppSize reads serverServices_, which still holds the last list reply.
		getAllAppSize();
		String xml = SrvManager.compareLocalAppAndSeverApp(context);// 判断应用之间的状态
		HashMap<String, String> vars = new HashMap<String, String>();
		vars.put("appsinfo", xml);
		String seted = Global.getOaSetInfo().language_;
		String path;
		if (seted.equals("EN")) {
			path = Utils.getSysFilePath("sys", "srvmng_en.uixml");
		} else {
			path = Utils.getSysFilePath("sys", "srvmng.uixml");
		}

		String content = FileUtils.readTxtFile(path, vars, context);
		// Emptiness is checked after the merge, so server-only apps also count.
		if (localServices_.size() == 0) {

			AlertShowEvent msgevent = new AlertShowEvent(
					UIbase.AlertType.ALERT_INFO, ResMng
							.getResString("EXMOBI_RES_MSG_TIP"), ResMng
							.getResString("exmobi_RES_MSG_APPLISTNO"), "", "",
					null);
			EventManager.getInstance().getModule(2)
					.aSend(0, msgevent, context);

		} else {
			OpenPageEvent event = new OpenPageEvent();
			event.xhtml_ = content;
			event.target_ = 0; // 通过窗口打开
			event.isNewWindow_ = false; // 父窗口打开
			event.pageType_ = 21; // 打开窗口 应用管理
			EventManager.getInstance().getModule(2)
					.aSend(0, event, context);
		}
	}

	/**
	 * Installs after a setup response, on the calling worker thread. The package is unpacked under
	 * the lowercased id, or a differential upgrade is applied, and a failure sets CMD_SETUPFAILED
	 * and removes the folder. The progress view is then closed, and the app database is created
	 * whether or not the install succeeded. The result goes to a registered pCallBack_ (wParam_
	 * 100) or to an alert posted to the UI thread.
	 */
	public void setupAppProc(SrvManager srvManager, final Context context,
			final String appId, boolean isDiffUpgradeApp, final boolean isBgUpdateApp) {
		String errInfo = "";
		// 解压apps到sd卡
		boolean success;
		if (isDiffUpgradeApp) {
			success = differentialUpgrade(appId, false);
		} else {
			success = setupService(appId.toLowerCase(), errInfo, false);
		}
		if (!success) {
			reqCommand_ = REQ_COMMAND.CMD_SETUPFAILED;
			// 安装不成功，删除安装失败的应用目录
			removeService(appId);
		}

		// 关掉等待对话框
		WinManagerModule pWinManagerModule = ((WinManagerModule) EventManager
				.getInstance().getModule(0));
		if (pWinManagerModule.ncView_ != null) {
			NetConnentView pView = pWinManagerModule.ncView_;
			pView.closeProgress();
		}
		// Demo builds rewrite the unpacked config.xml with isDemo_ set; a config that cannot be
		// read is left alone.
		if (Global.getGlobal().isDemo) {
			String path = Utils.getAppIdFilePath(appId, "config.xml");
			AppDataInfo data = Utils.getAppDataInfo(path, GaeaMain.context_);
			if (data != null) {
				data.isDemo_ = true;
				String xml = data.toXml();
				FileUtils.writeFile(path, xml);
			}
		}

		DataBaseManager.createInstance(context).createAppDataBase(appId);
		if (srvManager.pCallBack_ != null && CallBackManager.getInstance().isExist(srvManager.pCallBack_)) {
			EventObj.CallBackEvent event = new EventObj.CallBackEvent();
			event.isSuccess_ = success;
			event.wParam_ = 100;
			srvManager.pCallBack_.handleEvent(event, context);
		} else {
			String msg = "";
			// The message text follows reqCommand_, so the sender must set it before the response
			// is handled; a failed install has already overridden it with CMD_SETUPFAILED above.
			if (reqCommand_ == REQ_COMMAND.CMD_UPDATE) {
				msg = ResMng.getResString("exmobi_RES_MSG_UPDASUCC");
			} else if (reqCommand_ == REQ_COMMAND.CMD_SETUP) {
				msg = ResMng.getResString("exmobi_RES_MSG_INSTASUCC");
			} else if (reqCommand_ == REQ_COMMAND.CMD_REMOVE) {
				msg = ResMng.getResString("exmobi_RES_MSG_UNINSTASUCC");
			} else if (reqCommand_ == REQ_COMMAND.CMD_SETUPFAILED) {
				msg = ResMng.getResString("exmobi_RES_MSG_INSTALLFAIL");
			}
			final String msgText = msg;
			Utils.openPageHander.post(new Runnable() {

				@Override
				public void run() {
					AppManager.getInstance().updateAllWidget();
					// handle操作，比如更新服务中心页面，或返回前一窗口等
					String nextAction = "";
					// The next action after the alert closes the app view, refreshes the desktop
					// in place, opens the app named by specifiedAppid_ when started from the
					// welcome screen, or opens the installed app. E.g. appId "abc" gives
					// "script:desktop_openapp(abc)".
					if (context instanceof AppViewActivity) {
						nextAction = "script:closeactivity";
					} else if (context instanceof DeskTopActivity) {
						((DeskTopActivity) context).refreshDesktopGird();
					} else if (context instanceof WelcomActivity
							&& Global.getGlobal().specifiedAppid_.length() > 0) {
						nextAction = "script:desktop_openapp("
								+ Global.getGlobal().specifiedAppid_ + ")";
					} else {
						nextAction = "script:desktop_openapp(" + appId + ")";
					}
					String message = msgText;
					// 后台静默更新不提示更新结果
					if (isBgUpdateApp) {
						Toast.makeText(context, "应用数据更新成功",
								Toast.LENGTH_SHORT).show();
						message = "";
					}
					AlertShowEvent show = new AlertShowEvent(
							UIbase.AlertType.ALERT_INFO, ResMng
									.getResString("EXMOBI_RES_MSG_TIP"),
							message, nextAction, "", null);
					WinManagerModule pWinManagerModule = (WinManagerModule) EventManager
							.getInstance().getModule(0);
					// The alert is shown only when no window is active and none are open;
					// otherwise no alert appears.
					if ((pWinManagerModule.activeWindowIndex_ < 0)
							&& (pWinManagerModule.getWindowsCount() <= 0)) {
						pWinManagerModule.showAlert(show.itype_, show.title_,
								show.msg_, show.nextaction_, null, "",
								GaeaMain.getContext(), false);
					}
				}
			});
			Utils.openPageHander.post(new Runnable() {

				@Override
				public void run() {
					AppManager.getInstance().updateAllWidget();
				}
			});
		}
	}

	/**
	 * Native counterpart of setupAppProc. It unpacks under nativeapps or applies a native
	 * differential upgrade, removes the folder on failure, closes the progress view, and creates
	 * the app database. The result goes to pCallBack_, or to a system alert whose text is the
	 * download-success string or the install-fail resource.
	 */
	public void setupNativeAppProc(SrvManager srvManager, final Context context,
			String appId, boolean isDiffUpgradeApp) {

		String errInfo = "";
		// 解压apps到sd卡
		boolean success;

		if (isDiffUpgradeApp) {
			success = differentialUpgrade(appId, true);
		} else {
			success = setupService(appId.toLowerCase(), errInfo, true);
		}

		if (!success) {
			reqCommand_ = REQ_COMMAND.CMD_SETUPFAILED;
			// 安装不成功，删除安装失败的应用目录
			removeService(appId);
		}

		// 关掉等待对话框
		WinManagerModule pWinManagerModule = ((WinManagerModule) EventManager
				.getInstance().getModule(0));
		if (pWinManagerModule.ncView_ != null) {
			NetConnentView pView = pWinManagerModule.ncView_;
			pView.closeProgress();
		}
		if (Global.getGlobal().isDemo) {
			String path = Utils.getAppIdFilePath(appId, "config.xml");
			AppDataInfo data = Utils.getAppDataInfo(path, GaeaMain.context_);
			if (data != null) {
				data.isDemo_ = true;
				String xml = data.toXml();
				FileUtils.writeFile(path, xml);
			}
		}

		DataBaseManager.createInstance(context).createAppDataBase(appId);
		if (srvManager.pCallBack_ != null && CallBackManager.getInstance().isExist(srvManager.pCallBack_)) {
			EventObj.CallBackEvent event = new EventObj.CallBackEvent();
			event.isSuccess_ = success;
			event.wParam_ = 100;
			srvManager.pCallBack_.handleEvent(event, context);
		} else {
			if (reqCommand_ == REQ_COMMAND.CMD_UPDATE) {
				ResMng.getResString("exmobi_RES_MSG_UPDASUCC");
			} else if (reqCommand_ == REQ_COMMAND.CMD_SETUP) {
				ResMng.getResString("exmobi_RES_MSG_INSTASUCC");
			} else if (reqCommand_ == REQ_COMMAND.CMD_REMOVE) {
				ResMng.getResString("exmobi_RES_MSG_UNINSTASUCC");
			} else if (reqCommand_ == REQ_COMMAND.CMD_SETUPFAILED) {
				ResMng.getResString("exmobi_RES_MSG_INSTALLFAIL");
			}
			// The package is downloaded here and installed by the system later; a failed setup
			// says so.
			final String msgText = success ? "应用下载成功" : ResMng.getResString("exmobi_RES_MSG_INSTALLFAIL");
			Utils.openPageHander.post(new Runnable() {

				@Override
				public void run() {
					// Refreshes the native widgets, then tells a native detail screen the download
					// finished or refreshes a category screen. The alert carries no next action.
					NativeAppManger.getInstance().updateAllWidget();
					// handle操作，比如更新服务中心页面，或返回前一窗口等
					String nextAction = "";
					if (context instanceof NativeAppDetialActivity) {
						((NativeAppDetialActivity) context)
								.downloadCompleted();
					} else if (context instanceof NativeCategoryDetailActivity) {
						((NativeCategoryDetailActivity) context).refresh();
					}
					AlertShowEvent show = new AlertShowEvent(
							UIbase.AlertType.ALERT_INFO, ResMng
									.getResString("EXMOBI_RES_MSG_TIP"),
							msgText, nextAction, "", null);
					show.isSysAlert = true;
					show.isFaultAlert = false;
					EventManager.getInstance().postEvent(0, show, context);
				}
			});
		}
	}

	/**
	 * Parses an XML app list into severAppList and merges it with the apps on disk in allApps.
	 * Both lists are cleared first. Null or empty data, an unparsable document, or a fault or html
	 * root returns false with both lists left empty. The root element's name is appended to name
	 * when one is given.
	 */
	public static boolean getAllAppInfo(ArrayList<AppDataInfo> allApps,
			ArrayList<AppDataInfo> severAppList, String data, StringBuffer name) {
		if (allApps == null) {
			allApps = new ArrayList<AppDataInfo>();
		}
		allApps.clear();
		severAppList.clear();
		if ((data != null) && (data.length() > 0)) {
			DomElement root = DomParser.parseXmlText(data);
			if (root != null) {
				String getName = root.getName();
				if ("fault".equalsIgnoreCase(getName)
						|| "html".equalsIgnoreCase(getName)) {
					return false;
				}
				if (name != null) {
					name.append(getName);
				}
				// A root without app children still loads the local apps and returns true.
				ArrayList<DomElement> list = root.selectChildNodes("app");
				for (int i = 0; list != null && i < list.size(); i++) {
					DomElement Dom = list.get(i);
					if (Dom != null) {
						AppDataInfo serverAppDataInfo = Utils.getAppDataInfo(
								Dom, GaeaMain.getContext());
						// Version handling matches processSrvMngListRsp: the parsed version is the
						// server's.
						serverAppDataInfo.serversion_ = serverAppDataInfo.version_;
						serverAppDataInfo.version_ = "";
						serverAppDataInfo.appSizeDescription_ = Dom
								.getAttribute("size");
						// 判断ID是否为空,有的话，就放入服务器应用列表中
						if (serverAppDataInfo.appid_.length() > 0
								&& !serverAppDataInfo.appid_
										.equalsIgnoreCase(Global.homeappid_)) {
							// Entries with an empty id or the home app id are skipped.
							severAppList.add(serverAppDataInfo);
						}
					}
				}
				
				// 读取本地应用的信息
				Utils.getAllAppDataInfo(allApps);
				
				// Merges in place through the two-argument overload.
				getAllAppInfo(allApps, severAppList);
				return true;
			}

		}
		return false;
	}

	public static boolean getAllAppInfo(ArrayList<AppDataInfo> allApps,
			ArrayList<AppDataInfo> severAppList) {
		// In-place merge. Sizes come from the first matching server entry, and statuses are set as
		// in compareLocalAppAndSeverApp. Unmatched server apps are appended, and local-only apps
		// become LOCALSETUPED with islocal_ true while the rest get islocal_ false. Entries must
		// be non-null, since nothing here checks for null.
		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo localAppDataInfo = allApps.get(i);
			for (int j = 0; j < severAppList.size(); j++) {
				AppDataInfo serverAppDataInfo = severAppList.get(j);
				if (localAppDataInfo.appid_
						.equalsIgnoreCase(serverAppDataInfo.appid_)) {
					localAppDataInfo.appSizeDescription_ = serverAppDataInfo.appSizeDescription_;
					localAppDataInfo.appSize_ = serverAppDataInfo.appSize_;
					break;
				}
			}
		}
		for (int i = 0; i < severAppList.size(); i++) {
			AppDataInfo serverService = severAppList.get(i);
			boolean isAppExist = false;
			for (int j = 0; j < allApps.size(); j++) {
				AppDataInfo localService = allApps.get(j);
				if (serverService.appid_
						.equalsIgnoreCase(localService.appid_)) {
					isAppExist = true;
					int ret = Utils.compareVersion(
							serverService.serversion_, localService.version_);
					if (ret > 0) {
						localService.setupStatus_ = AppDataInfo.SETUP_STATUS.NEEDUPDATE;
						localService.serversion_ = serverService.serversion_;
					} else if (ret < 0) {
						localService.setupStatus_ = AppDataInfo.SETUP_STATUS.HIGHVERSION;
						localService.serversion_ = serverService.serversion_;
					} else {
						localService.setupStatus_ = AppDataInfo.SETUP_STATUS.SETUPED;
						localService.serversion_ = serverService.serversion_;
					}
				}
			}
			if (!isAppExist) {
				allApps.add(serverService);
			}

		}

		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo localService = allApps.get(i);
			boolean isAppExist = false;
			for (int j = 0; j < severAppList.size(); j++) {
				AppDataInfo serverService = severAppList.get(j);
				if (serverService.appid_
						.equalsIgnoreCase(localService.appid_)) {
					isAppExist = true;
					break;
				}
			}
			if (!isAppExist) {
				localService.setupStatus_ = AppDataInfo.SETUP_STATUS.LOCALSETUPED;
				localService.serversion_ = "";
				localService.islocal_=true;
			}else{
				localService.islocal_=false;
			}

		}

		// 排序，安装>本地安装>不升级>需要升级>未安装
		ArrayList<AppDataInfo> tempAppList = new ArrayList<AppDataInfo>();

		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo appInfo = allApps.get(i);
			if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.SETUPED) {
				tempAppList.add(appInfo);
			}
		}
		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo appInfo = allApps.get(i);
			if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.LOCALSETUPED) {
				tempAppList.add(appInfo);
			}
		}
		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo appInfo = allApps.get(i);
			if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.HIGHVERSION) {
				tempAppList.add(appInfo);
			}
		}
		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo appInfo = allApps.get(i);
			if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NEEDUPDATE) {
				tempAppList.add(appInfo);
			}
		}
		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo appInfo = allApps.get(i);
			if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP) {
				tempAppList.add(appInfo);
			}
		}
		// Regrouping uses clear and addAll, so the caller's list reference stays valid; entries
		// with a status outside the five groups are dropped.
		allApps.clear();
		allApps.addAll(tempAppList);
		return true;
	}

	public static AppDataInfo getServiceInfoFromXml(DomElement node) {
		return Utils.getAppDataInfo(node, GaeaMain.getContext());
	}

	/**
	 * Scans the apps folder (under the enterprise code in EMP mode) and returns one LOCALSETUPED
	 * entry for each subfolder with a parsable config.xml and a non-empty id, skipping the home
	 * app. In EMP mode with an empty enterprise code, an empty list is returned without touching
	 * the disk.
	 */
	public static ArrayList<AppDataInfo> getLocalServiceList() {
		// apps目录下的所有应用信息
		ArrayList<AppDataInfo> services = new ArrayList<AppDataInfo>(0);
		// 应用的根路径
		if (!Global.isEMP || Global.getOaSetInfo().ec_.length() > 0) {// emp返回的ec是空的
			String curPath = Global.getFileRootPath() + "apps";
			if (Global.isEMP) {
				curPath += "/";
				curPath += Global.getOaSetInfo().ec_;
			}

			File dir = new File(curPath);
			// 应用目录不存在，就新建
			if (!dir.exists()) {
				// A missing folder is created so the listing below has a directory to read.
				dir.mkdirs();
			}
			// apps目录下的所有文件
			File[] files = dir.listFiles();
			int subdirs = files.length;

			for (int i = 0; i < subdirs; i++) {
				File file = files[i];
				// 是目录
				if (file.isDirectory()) {
					String path = file.getPath();
					// Paths ending in a dot are skipped.
					if (path.endsWith(".")) {
						continue;
					}
					// 应用目录的apk包路径
					String apkFile = path + "/application.apk";
					String serviceXml = FileUtils.getFileInputString(path
							+ "/config.xml", null);
					if (serviceXml != null && serviceXml.length() > 0) {
						DomElement root = DomParser.parseXmlText(serviceXml);
						if (root != null) {
							AppDataInfo srvInfo = getServiceInfoFromXml(root);
							// The parsed tree is released once the info has been read out of it.
							root.release();
							// 设置本地应用安装状态
							srvInfo.setupStatus_ = AppDataInfo.SETUP_STATUS.LOCALSETUPED;
							// 安装包仍在，说明还未安装
							File apkfile=new File(apkFile);
							// An application.apk still in the folder marks the app as waiting for
							// install; setupEmpAppProc deletes that file after a successful
							// background install.
							if(apkfile.exists()){
								srvInfo.waitInstall=true;
							}
							srvInfo.serversion_ = "";
							if (srvInfo != null && srvInfo.appid_.length() > 0
									&& !srvInfo.appid_.equals("home_exmobi@welmerex")) {
								services.add(srvInfo);
							}
						}
					}
				}
			}
		}
		return services;
	}

	/**
	 * Applies a differential package. tmp/appinfo.dat is unpacked into a temporary folder, whose
	 * diff.xml lists the entries. An add element copies a file, or a folder when filetype is
	 * "dir", from the temporary tree into the app's folder (the native folder for native apps),
	 * replacing what is there; any other element deletes the target. A path outside its root stops
	 * the upgrade with false, and changes made before that stay.
	 */
	public boolean differentialUpgrade(String appid, boolean isNative) {
		StringBuffer s = new StringBuffer();
		s.append("tmp").append(appid).append("/");
		String tmpforder = Utils.getSysFilePath("tmp", s.toString());
		s.append("/diff.xml");
		String diffPath = Utils.getSysFilePath("tmp", s.toString());

		File temp = new File(tmpforder);
		// A leftover temporary folder from an earlier run is removed first so old files cannot mix
		// into this diff.
		if (temp.exists()) {
			FileUtils.deleteFolder(temp);
		}
		String appFile = Utils.getSysFilePath("tmp", "appinfo.dat");
		FileUtils.unZipFile(appFile, tmpforder);
		// A failed unpack leaves no diff.xml, so root is null and the method returns false.
		DomElement root = DomParser.parseXmlFile(diffPath,
				GaeaMain.getContext());
		boolean res = true;
		if (root != null) {
			String appManifestPath = Utils.getAppIdFilePath(appid, "MANIFEST.data");
			if (isNative) {
				appManifestPath = Utils.getNativeAppIdFilePath(appid,
						"MANIFEST.data");
			}
			File appRoot = new File(appManifestPath).getParentFile();
			File tmpRoot = new File(Utils.getSysFilePath("data/tmp/tmp"
					+ appid, "MANIFEST.data")).getParentFile();
			for (int i = 0; i < root.childElements_.size(); i++) {
				DomElement el = root.childElements_.get(i);
				String name = el.getName();
				String filetype = el.getAttribute("filetype");
				boolean isForder = false;
				if (filetype.equalsIgnoreCase("dir")) {
					isForder = true;
				}
				String filepath = el.getText();
				if (name.equalsIgnoreCase("add")) {
					String srcPath = Utils.getSysFilePath("data/tmp/tmp"
							+ appid, filepath);
					srcPath = srcPath.replaceAll("//", "/");
					String deskPath = Utils.getAppIdFilePath(appid, filepath);
					if (isNative) {
						deskPath = Utils
								.getNativeAppIdFilePath(appid, filepath);
					}
					deskPath = deskPath.replaceAll("//", "/");
					// Both ends are checked against their roots; an entry such as ../other/x that
					// resolves outside either one stops the whole upgrade.
					if (!isInsideFolder(tmpRoot, srcPath)
							|| !isInsideFolder(appRoot, deskPath)) {
						res = false;
						break;
					}
					File fi = new File(deskPath);
					// The old target is deleted first, and a failed delete stops the upgrade with
					// false.
					if (fi.exists()) {
						res = FileUtils.deleteFolder(fi);
						if (!res) {
							break;
						}
					}
					File f = new File(srcPath);
					// A listed source that is missing is skipped without failing the upgrade.
					if (f.exists()) {
						if (isForder) {
							FileUtils.copyAllDirectory(srcPath, deskPath,
									GaeaMain.getContext());
						} else {
							FileUtils.copyFile(srcPath, deskPath);
						}
					}
				} else {
					// Non-add entries are deletions; a target that does not exist counts as done.
					String deskPath = Utils.getAppIdFilePath(appid, filepath);
					if (isNative) {
						deskPath = Utils
								.getNativeAppIdFilePath(appid, filepath);
					}
					deskPath = deskPath.replaceAll("//", "/");
					if (!isInsideFolder(appRoot, deskPath)) {
						res = false;
						break;
					}
					File fi = new File(deskPath);
					if (fi.exists()) {
						res = FileUtils.deleteFolder(fi);
					}
					if (!res) {
						break;
					}
				}
			}
			// The new manifest is copied after the loop, even when an entry failed, provided the
			// temporary tree holds one.
			String mainFilePath = Utils.getSysFilePath(
					"data/tmp/tmp" + appid, "MANIFEST.data");
			String deskPath = Utils.getAppIdFilePath(appid, "MANIFEST.data");
			if (isNative) {
				deskPath = Utils.getNativeAppIdFilePath(appid,
						"MANIFEST.data");
			}
			File f = new File(mainFilePath);
			if (f.exists()) {
				FileUtils.copyFile(mainFilePath, deskPath);
			}
		} else {
			res = false;
		}
		// The temporary files are removed whatever the outcome.
		final File fi = new File(tmpforder);
		if (fi.exists()) {
			FileUtils.deleteFolder(fi);
		}
		return res;
	}

	/**
	 * Checks containment on canonical paths, which resolve .. and symbolic links: the target must
	 * equal the folder or start with it plus a separator. E.g. folder /a/app accepts /a/app/x but
	 * rejects /a/app2/x and /a/app/../b. A null argument, or an IOException while resolving, gives
	 * false.
	 */
	private static boolean isInsideFolder(File folder, String path) {
		if (folder == null || path == null) {
			return false;
		}
		try {
			String base = folder.getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base)
					|| target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
