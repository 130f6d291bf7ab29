/*
 * Module 2 sends script events to runScript and routes replies by event type: type 1 builds the
 * shared srvManager_, type 45 routes GaeaRsp replies, and types 110 and 112 both go to
 * handleEmpRsp. Reply bodies are read as UTF-8 JSON. Where the command allows, list data is built
 * on the calling thread and then handed to the screens through Runnables posted on
 * Utils.openPageHander, where every activity start and alert also happens. Screens are reached
 * through static instance fields and EmpManager, each checked for null first. After each EMP
 * reply, failed or not, module 0's progress view is closed.
 */
package com.welmerex.gaea.client.core.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.ExitEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.eventemp.EmpCheckFirstReqEvent;
import com.welmerex.gaea.client.core.eventemp.EmpRspEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.html.emp.EmpAppManagerActivity;
import com.welmerex.gaea.client.html.emp.EmpAppMarkActivity;
import com.welmerex.gaea.client.html.emp.EmpCategoryDetailActivity;
import com.welmerex.gaea.client.html.emp.EmpFileBoxActivity;
import com.welmerex.gaea.client.html.emp.EmpFileCategoryDetailActivity;
import com.welmerex.gaea.client.html.emp.EmpManager;
import com.welmerex.gaea.client.html.emp.EmpSettingActivity;
import com.welmerex.gaea.client.html.emp.EmpWorkSpaceActivity;
import com.welmerex.gaea.client.html.emppad.EmpMarkPadActivity;
import com.welmerex.gaea.client.html.emppad.EmpWorkspecePadActivity;
import com.welmerex.gaea.client.manager.EMPDownLoadManager;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.nativeapp.NativeCategoryDetailActivity;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.EmpFileBoxDetailInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Module 2: runs built-in scripts ("script:..." and "open:<path>") and takes the replies that
 * fill the app market, update and file-box lists (EMP commands 1002, 1003, 1012, 1025, 1026)
 * and the native-app lists (100-102), the app-list and app-package replies of command 5, and
 * script ajax replies (command 8).
 */
public class LogicManagerModule extends Module {
	/**
	 * Created by the event of type 1. The command 5 replies, the 1012 and 1002 lists and the
	 * srvmng removeimmediate and open scripts use it, so that event has to come first.
	 */
	public SrvManager srvManager_;

	/**
	 * Script events go to runScript whatever their type, and its result is returned. Every other
	 * event returns true, even when no case matches.
	 */
	@Override
	public boolean handleEvent(EventObj msg, Context context) {
		if (msg instanceof ExecuteScriptEvent)
			return runScript((ExecuteScriptEvent) msg, context);
		switch (msg.getEventType()) {
		case 1:
			srvManager_ = new SrvManager();
			break;
		case 45:
			handleGaeaRsp((GaeaRspEvent) msg, context);
			break;
		case 110:
			handleEmpRsp((EmpRspEvent) msg);
			break;
		case 112:
			// Native-app list replies (commands 100-102), plain JSON as the EMP lists
			handleEmpRsp((EmpRspEvent) msg);
			break;
		}
		return true;
	}

	/**
	 * Replies of command 5 go to srvManager_, chosen by content type. Any other reply goes to its
	 * pCallBack_, and is dropped when it has none.
	 */
	private void handleGaeaRsp(GaeaRspEvent rsp, Context context) {
		if (rsp.command_ == 5) {
			// ct_ 11 = the app list (action 1), 9 = an app package (action 2).
			if (rsp.ct_ == 9)
				srvManager_.processGetServiceRsp(rsp, context);
			else
				srvManager_.processSrvMngListRsp(rsp);
		} else if (rsp.pCallBack_ != null) {
			rsp.pCallBack_.handleEvent(rsp, context);
		}
	}

	/** Scripts: exit_, forceexit, exitapp, gosetting, closeactivity, doempcheckfirst, desktop_openapp(id), srvmng.*, open:path. */
	private boolean runScript(ExecuteScriptEvent ev, final Context context) {
		String script = ev.script_;
		// For example "open:apps/a/index.xhtml" opens "apps/a/index.xhtml". The opening is posted
		// to openPageHander, and the event counts as handled at once.
		if (script.startsWith("open:")) {
			final String path = script.substring(5);
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					Utils.openFile(path, GaeaMain.context_);
				}
			});
			return true;
		}
		// Text with neither prefix is not a script of this module, so false goes back.
		if (!script.startsWith("script:"))
			return false;
		// Drops the 7-character "script:" prefix. From here on true is returned even for a script
		// that no branch knows.
		script = script.substring(7);
		if (script.equals("exit_")) {
			// exit_ is asked of module 3 as an event, while forceexit below leaves through
			// EventManager at once.
			aSend(3, new ExitEvent(1), context);
		} else if (script.equals("forceexit")) {
			EventManager.getInstance().exitClient(context);
		} else if (script.equals("exitapp")) {
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					Utils.doExitApp(GaeaMain.getTopActivity());
				}
			});
		} else if (script.equals("gosetting")) {
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					// The settings screen is the EMP one in EMP mode and the plain one otherwise,
					// with no entry type.
					startActivity(Global.isEMP ? EmpSettingActivity.class : SettingActivity.class,
							null);
				}
			});
		} else if (script.equals("closeactivity")) {
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					// The top activity can be gone by the time the post runs, hence the null
					// check.
					Activity top = GaeaMain.getTopActivity();
					if (top != null)
						top.finish();
				}
			});
		} else if (script.equals("doempcheckfirst")) {
			// The first-use check always names the home app, takes the enterprise code from the
			// saved settings, and goes to module 3.
			EmpCheckFirstReqEvent check = new EmpCheckFirstReqEvent();
			check.appid_ = "home_exmobi@welmerex";
			check.ecId_ = Global.getOaSetInfo().ec_;
			aSend(3, check, context);
		} else if (script.startsWith("desktop_openapp(")) {
			// Example: desktop_openapp(abc) gives abc, since index 16 is just past the opening
			// parenthesis. Without a closing parenthesis the rest of the text is taken.
			final String appId = script.substring(16, script.endsWith(")") ? script.length() - 1
					: script.length());
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					Utils.openApp(appId, GaeaMain.context_);
				}
			});
		} else if (script.startsWith("srvmng")) {
			// The whole event goes along for its background-update flag and for app-list requests.
			runSrvMng(script, ev, context);
		}
		return true;
	}

	/** srvmng.<verb>?id=<appid>.@%#*<version>; any other srvmng script asks for the app list. */
	private void runSrvMng(String script, ExecuteScriptEvent ev, Context context) {
		// Example: srvmng.update?id=abc.@%#*2 finds ?id= at 13. That gives the verb update, id
		// "abc.@%#*2", then version 2 and id abc. Without the .@%#* separator the version stays
		// empty.
		int q = script.indexOf("?id=");
		if (q < 0) {
			SrvManager.processSrvMngList(ev, context);
			return;
		}
		// The bound keeps substring valid when ?id= starts before index 7. For instance
		// srvmng?id=x has q 6, which gives an empty verb and falls to the app-list request.
		String verb = script.substring(7 > q ? q : 7, q);
		String id = script.substring(q + 4);
		String version = "";
		int sep = id.indexOf(".@%#*");
		if (sep >= 0) {
			version = id.substring(sep + 5);
			id = id.substring(0, sep);
		}
		// The three install verbs share one path and differ only in name. isBgUpdateApp comes from
		// the event.
		if (verb.equals("update") || verb.equals("setup") || verb.equals("setupimmediate")) {
			SrvManager.processSetupScript(id, version, ev.isBgUpdateApp);
		} else if (verb.equals("remove")) {
			// remove goes through the script path with the JS remove callback and false, whereas
			// removeimmediate calls srvManager_ directly.
			SrvManager.processUnloadScript(id, version, context, SrvManager.jsOnRemoveAppCallBack_,
					false);
		} else if (verb.equals("removeimmediate")) {
			srvManager_.removeApp(id, context);
		} else if (verb.equals("open")) {
			srvManager_.handleOpenAppInfo(id);
		} else {
			SrvManager.processSrvMngList(ev, context);
		}
	}

	/** The EMP list replies that DataManagerModule forwards (already decrypted). */
	private void handleEmpRsp(final EmpRspEvent rsp) {
		// json stays null when the body is missing, empty or not JSON. new JSONObject throws then,
		// and the catch only logs.
		JSONObject json = null;
		String code = "";
		String message = "";
		try {
			json = new JSONObject(new String(rsp.body_ == null ? new byte[0] : rsp.body_, "utf-8"));
			code = json.optString("resultcode");
			message = json.optString("resultmessage");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, including a missing or non-zero resultcode, closes the progress view and
		// shows resultmessage. Code -100 passes script:exit_ as the alert's next action; any other
		// code passes an empty one.
		if (json == null || !code.equals("0")) {
			closeProgress();
			final String next = code.equals("-100") ? "script:exit_" : "";
			final String text = message;
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"), text, next, null, 0,
							GaeaMain.context_);
				}
			});
			return;
		}
		// the lists the market's adapters show change on the UI thread only, before they hear of it
		final JSONObject data = json;
		// Lists of commands 1003, 1025, 101 and 102 are parsed here on the calling thread.
		// Commands 100 and 1026 hand their raw arrays to the posted Runnable.
		switch (rsp.command_) {
		case 1012:
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					srvManager_.processEmpGetAppCategorylistRsp(data);
					// A phone opens the market screen. A pad switches its workspace to the market
					// when the workspace exists, and refreshes the market's adapter when that
					// exists.
					if (!Global.isPAD) {
						startActivity(EmpAppMarkActivity.class, null);
						return;
					}
					// the market shows in the pad workspace (kept when it already does, where the
					// instance is the live one)
					if (EmpWorkspecePadActivity.EmpPadWorkSpaceInstance != null)
						EmpWorkspecePadActivity.EmpPadWorkSpaceInstance
								.setActivityToGroup(EmpMarkPadActivity.class);
					if (EmpMarkPadActivity.EmpMarkPadActivityInstance != null)
						EmpMarkPadActivity.EmpMarkPadActivityInstance.adapter.notifyDataSetChanged();
				}
			});
			break;
		case 1002:
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					// On a pad with the market shown, the list refreshes in place. Otherwise,
					// including a pad without it, the category screen opens with rsp.categoryType.
					srvManager_.processEmpGetApplistRsp(data, rsp.categoryType);
					if (Global.isPAD && EmpMarkPadActivity.EmpMarkPadActivityInstance != null)
						EmpMarkPadActivity.EmpMarkPadActivityInstance.adapter.notifyDataSetChanged();
					else
						startActivity(EmpCategoryDetailActivity.class, rsp.categoryType);
				}
			});
			break;
		case 100:
			// applicationcategory: [{appcategory, appnumber, artworkrul}], listed in the desktop's menu
			final JSONArray nativeCats = json.optJSONArray("applicationcategory");
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					// Cleared first so the menu shows only this reply's categories. A missing
					// array leaves it empty.
					DeskTopActivity.nativeCategories.clear();
					for (int i = 0; nativeCats != null && i < nativeCats.length(); i++)
						DeskTopActivity.nativeCategories.add(nativeCats.optJSONObject(i).optString("appcategory"));
				}
			});
			break;
		case 101:
		case 102:
			// Commands 101 and 102 share parsing and differ only in the entry type below.
			final ArrayList<AppDataInfo> nativeApps = new ArrayList<AppDataInfo>();
			JSONArray list = json.optJSONArray("applicationinfos");
			for (int i = 0; list != null && i < list.length(); i++)
				nativeApps.add(Utils.getAppDataInfo(list.optJSONObject(i)));
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					NativeCategoryDetailActivity.serverApps = nativeApps;
					// Command 102 opens the screen with DeskTopActivity.NATIVE_APPS as entry type,
					// and 101 with the reply's category.
					startActivity(NativeCategoryDetailActivity.class,
							rsp.command_ == 102 ? DeskTopActivity.NATIVE_APPS : rsp.categoryType);
				}
			});
			break;
		case 1003:
			final ArrayList<AppDataInfo> updates = new ArrayList<AppDataInfo>();
			JSONArray apps = json.optJSONArray("applicationinfos");
			for (int i = 0; apps != null && i < apps.length(); i++)
				updates.add(Utils.getAppDataInfo(apps.optJSONObject(i)));
			// The count is set on the calling thread, before the screen refresh is posted.
			EmpManager.getInstance().setUpdataConut(updates.size());
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					if (EmpWorkSpaceActivity.EmpWorkSpaceInstance != null)
						EmpWorkSpaceActivity.EmpWorkSpaceInstance.refreshUpdateTip();
					EmpAppManagerActivity manager = EmpAppManagerActivity.EmpAppManagerActivityInstance;
					if (manager != null) {
						manager.refreshUpdateApplist(updates);
						if (updates.size() == 0)
							manager.displayUpdateAppEmtyView();
					}
				}
			});
			break;
		case 1026:
			// filecategory: [{filecategory, filenumber, artworkurl}]
			final JSONArray cats = json.optJSONArray("filecategory");
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					EmpManager empManager = EmpManager.getInstance();
					// The old categories are replaced, and observers are told only after the list
					// is refilled. The empty view shows only when the list ends empty and the file
					// box screen exists.
					empManager.fileCategoryList.clear();
					for (int i = 0; cats != null && i < cats.length(); i++) {
						JSONObject c = cats.optJSONObject(i);
						empManager.addFileCategoryList(new String[] { c.optString("filecategory"),
								c.optString("filenumber"), c.optString("artworkurl") });
					}
					empManager.notifyObservers();
					if (empManager.fileCategoryList.size() == 0
							&& EmpFileBoxActivity.EmpFileBoxActivityInstense != null)
						EmpFileBoxActivity.EmpFileBoxActivityInstense.displayFileNetBoxEmtyView();
				}
			});
			break;
		case 1025:
			// fileinfos: [{filetype, filename, filecreatetime, filesize, aesflag, filegrade,
			// transmissionmode, fileurl, filepreviewurl: [...]}]
			final ArrayList<EmpFileBoxDetailInfo> files = new ArrayList<EmpFileBoxDetailInfo>();
			JSONArray infos = json.optJSONArray("fileinfos");
			for (int i = 0; infos != null && i < infos.length(); i++) {
				JSONObject f = infos.optJSONObject(i);
				EmpFileBoxDetailInfo info = new EmpFileBoxDetailInfo();
				info.filetype = f.optString("filetype");
				info.filename = f.optString("filename");
				info.createtime = f.optString("filecreatetime");
				info.filesize = f.optString("filesize");
				info.aesflag = f.optString("aesflag");
				info.filegrade = f.optString("filegrade");
				info.transmissionmode = f.optString("transmissionmode");
				info.fileurl = f.optString("fileurl");
				JSONArray urls = f.optJSONArray("filepreviewurl");
				// A file without filepreviewurl gets a zero-length array, not null, so the inner
				// loop does nothing.
				info.filepreviewurl = new String[urls == null ? 0 : urls.length()];
				for (int j = 0; j < info.filepreviewurl.length; j++)
					info.filepreviewurl[j] = urls.optString(j);
				files.add(info);
			}
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					// The shared file list is replaced with this reply's files on the UI thread.
					EmpManager.getInstance().fileBoxDetailInfo.clear();
					for (int i = 0; i < files.size(); i++)
						EmpManager.getInstance().addFileList(files.get(i));
					// a pad shows the list in the workspace's side panel, one page per category
					if (Global.isPAD && EmpWorkspecePadActivity.EmpPadWorkSpaceInstance != null)
						EmpWorkspecePadActivity.EmpPadWorkSpaceInstance.setActivityToGroupForHalft(EmpFileCategoryDetailActivity.class,
								new Intent().putExtra("entryType", rsp.categoryType).putExtra("settingtype", rsp.categoryType));
					else
						startActivity(EmpFileCategoryDetailActivity.class, rsp.categoryType);
				}
			});
			break;
		}
		// Runs after every command, including codes with no case. Its close is posted to the same
		// handler after any list update, so it runs after that update.
		closeProgress();
	}

	/**
	 * Nothing happens when module 0 is not registered or has no progress view. The close itself is
	 * posted to openPageHander.
	 */
	private static void closeProgress() {
		final WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule(0);
		if (wmg != null && wmg.ncView_ != null) {
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					wmg.ncView_.close();
				}
			});
		}
	}

	/** Opens screen cls from the current screen, with "entryType" when given. */
	private static void startActivity(Class<?> cls, String entryType) {
		// GaeaMain.context_ may be the application rather than an activity, and Android then
		// requires FLAG_ACTIVITY_NEW_TASK to start a screen.
		Context context = GaeaMain.context_;
		Intent it = new Intent(context, cls);
		if (entryType != null)
			it.putExtra("entryType", entryType);
		if (!(context instanceof Activity))
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	/**
	 * Deletes the cached downloads older than days days (0 = all of them), as the cache threshold
	 * setting asks.
	 */
	public static void doClearCacheByTime(Context context, int days) {
		// days goes over as its decimal text, e.g. 7 as "7".
		EMPDownLoadManager.getInstance(null).deleteDataByTime(String.valueOf(days));
	}
}
