package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextPaint;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.conn.QueryLatestClientRspEvent;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.emp.AppUninstallBroadCastReceiver;
import com.welmerex.gaea.client.html.emp.EmpPushListActivity;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.core.eventemp.EmpCheckAppInfoReqEvent;
import com.welmerex.gaea.client.manager.EMPDownLoadManager;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers shared by the whole client: resources by name, the folder layout under
 * Global.getFileRootPath(), local apps, server protocol details, alerts and small string and
 * number helpers.
 */
public final class Utils {

	/** Main-looper handler: everything posted here may touch views. */
	public static Handler openPageHander = new Handler(Looper.getMainLooper());

	private static final AtomicInteger dlgId_ = new AtomicInteger(0);

	private Utils() {
	}

	public static Handler getOpenPageHander() {
		return openPageHander;
	}

	// ---------------------------------------------------------------- A. resources, dimensions

	/**
	 * "R.type.name" to the generated id of the context's package, the same value as R.type.name;
	 * 0 when there is no such resource.
	 */
	public static int getResourcesIdentifier(Context ctx, String rName) {
		String s = rName.trim();
		if (s.startsWith("R.")) {
			s = s.substring(2);
		}
		int dot = s.indexOf('.');
		if (dot < 0) {
			return 0;
		}
		// some callers hold no context yet (EmpFileBoxLocalAdapter): the app's own serves
		Context c = ctx != null ? ctx : GaeaMain.getContext();
		return c.getResources().getIdentifier(s.substring(dot + 1), s.substring(0, dot),
				c.getPackageName());
	}

	public static int changeDipToPx(int dp) {
		return (int) (dp * Global.getGlobal().density + 0.5f);
	}

	public static int changePxToDip(int px) {
		return (int) (px / Global.getGlobal().density + 0.5f);
	}

	public static int getScreenWidth() {
		return Global.getGlobal().getScreenWidth();
	}

	public static int getScreenHeight() {
		return Global.getGlobal().getScreenHeight();
	}

	public static int getScreenHeightNum(int n) {
		return (int) (n * Global.getGlobal().screenHeightNumber_);
	}

	public static int getProportionalHegiht(int baseWidth, int baseValue, int actualWidth) {
		return baseValue * actualWidth / baseWidth;
	}

	/** Sets size, typeface and bold/italic/underline (os.Font style bits) on paint. */
	public static void getFontPaint(int size, int style, Typeface tf, TextPaint paint) {
		int tfStyle = Typeface.NORMAL;
		if ((style & Font.STYLE_BOLD) != 0) {
			tfStyle |= Typeface.BOLD;
		}
		if ((style & Font.STYLE_ITALIC) != 0) {
			tfStyle |= Typeface.ITALIC;
		}
		paint.setTypeface(Typeface.create(tf != null ? tf : Typeface.DEFAULT, tfStyle));
		paint.setUnderlineText((style & Font.STYLE_UNDERLINE) != 0);
		paint.setTextSize(size);
	}

	/** em times the default font size (20 for new-framework apps, see Global.loadFont). */
	public static int getFontSizeByEm(double em, boolean isNewApp) {
		int base = isNewApp ? 20 : Global.getGlobal().fontSize_;
		return (int) (em * base + 0.5);
	}

	public static void changeDefaultFontSize(String appId, Context ctx) {
		AppDataInfo info = getAppDataInfo(getAppIdFilePath(appId, "config.xml"), ctx);
		Global.getGlobal().loadFont(ctx, info != null && info.isNewApp, appId);
	}

	// ---------------------------------------------------------------- B. device paths and files

	/** The root folder, ending in "/"; the same as Global.getFileRootPath(). */
	public static String getAppSysPath() {
		return Global.getFileRootPath();
	}

	/**
	 * root + dir + "/" + file, where "sys", "tmp" and "download" stand for data/sys, data/tmp
	 * and data/download; any other dir ("data", "apps/<ec>", "nativeapps") is taken as it is.
	 */
	public static String getSysFilePath(String dir, String file) {
		String d = dir;
		if ("sys".equals(d) || "tmp".equals(d) || "download".equals(d)) {
			d = "data/" + d;
		}
		return Global.getFileRootPath() + d + "/" + file;
	}

	/** A "sys:" url (root-relative, may hold backslashes) to an absolute path. */
	public static String getSysFilePath(String sysUrl) {
		String p = sysUrl.startsWith("sys:") ? sysUrl.substring(4) : sysUrl;
		p = p.replace("\\", "/");
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return Global.getFileRootPath() + p;
	}

	/** root + apps/[ec/]appId, without a trailing "/". */
	private static String getAppDir(String appId) {
		StringBuffer s = new StringBuffer(Global.getFileRootPath()).append("apps/");
		if (Global.isEMP) {
			s.append(Global.getOaSetInfo().ec_).append('/');
		}
		return s.append(appId).toString();
	}

	public static String getAppIdFilePath(String appId, String relPath) {
		return getAppDir(appId) + "/" + relPath;
	}

	public static String getAppIdFilePath(String appId, String relPath, Context ctx) {
		return getAppIdFilePath(appId, relPath);
	}

	public static String getNativeAppIdFilePath(String appId, String relPath) {
		return Global.getFileRootPath() + "nativeapps/" + appId + "/" + relPath;
	}

	/** The EMP app folder, ending in "/". */
	public static String getEmpAppDir(String appId) {
		return Global.getFileRootPath() + "apps/" + Global.getOaSetInfo().ec_ + "/" + appId + "/";
	}

	public static String getFilePath(String appId, String subDir, String file) {
		return getAppDir(appId) + subDir + file;
	}

	/**
	 * Local file for an app-relative, "res:", "sys:" or "file:" path. A network url gives the
	 * file that doDownloadEmpFile stores it in.
	 */
	public static String getFileFullPath(String appId, String path, String pageLocation, Object win) {
		if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
			return EMPDownLoadManager.getInstance(null).getCacheFilePath(path, -1, "7");
		}
		return getUrlPath(appId, path, pageLocation, "", null);
	}

	/**
	 * Resolves a page url: network and script urls stay as they are; "res:push:" is the push folder,
	 * "res:" the app folder, "sys:" the root, "file:" an absolute path; other relative urls are
	 * taken from pageLocation (or the app folder when it is empty).
	 */
	public static String getUrlPath(String appId, String url, String pageLocation, String pushIdentifier,
			Window win) {
		if (url == null) {
			return "";
		}
		String u = url.trim();
		if (u.startsWith("http://") || u.startsWith("https://") || u.startsWith("ftp://")
				|| u.startsWith("sftp://") || u.startsWith("cache@") || u.startsWith("assets:")
				|| u.startsWith("javascript:") || u.startsWith("script:")) {
			return u;
		}
		if (u.startsWith("res:push:")) {
			return Global.getFileRootPath() + "newpushfile/" + pushIdentifier + "/"
					+ u.substring(9).replace("\\", "/");
		}
		if (u.startsWith("res:")) {
			return getAppIdFilePath(appId, u.substring(4).replace("\\", "/"));
		}
		if (u.startsWith("sys:")) {
			return getSysFilePath(u);
		}
		if (u.startsWith("file://")) {
			return u.substring(7);
		}
		if (u.startsWith("file:")) {
			return u.substring(5);
		}
		if (u.startsWith("/")) {
			return u;
		}
		String base = pageLocation;
		if (base == null || base.length() == 0) {
			base = getAppDir(appId) + "/";
		} else if (!base.endsWith("/")) {
			base += "/";
		}
		return base + u;
	}

	/** The folder part of a page url, ending in "/"; "" when it has none. */
	public static String getpageLocation(String url) {
		if (url == null) {
			return "";
		}
		String u = url;
		int q = u.indexOf('?');
		if (q >= 0) {
			u = u.substring(0, q);
		}
		int i = Math.max(u.lastIndexOf('/'), u.lastIndexOf('\\'));
		return i < 0 ? "" : u.substring(0, i + 1);
	}

	public static boolean isSdCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void exitForNoSDcard(Context ctx) {
		Toast.makeText(ctx, "未检测到SD卡，程序将退出", Toast.LENGTH_LONG).show();
		if (ctx instanceof Activity) {
			((Activity) ctx).finish();
		}
	}

	/** True when the root's volume has at least mb megabytes free; otherwise the user is told. */
	public static boolean isAvaiableSpace(int mb, final Context ctx) {
		StatFs fs = new StatFs(Global.getFileRootPath());
		long free = fs.getAvailableBlocksLong() * fs.getBlockSizeLong() / (1024 * 1024);
		if (free >= mb) {
			return true;
		}
		openPageHander.post(new Runnable() {
			public void run() {
				Toast.makeText(ctx, "存储空间不足", Toast.LENGTH_SHORT).show();
			}
		});
		return false;
	}

	public static boolean moveTo(String src, String dst) {
		File s = new File(src);
		File d = new File(dst);
		if (d.getParentFile() != null) {
			d.getParentFile().mkdirs();
		}
		if (d.exists()) {
			d.delete();
		}
		if (s.renameTo(d)) {
			return true;
		}
		return FileUtils.copyFile(s, d) && s.delete();
	}

	/** name when dir has no such file, else "base(n).ext" with the first free n. */
	public static String getFileNameIfFileExist(String dir, String name) {
		if (!new File(dir, name).exists()) {
			return name;
		}
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		int n = 1;
		while (new File(dir, base + "(" + n + ")" + ext).exists()) {
			n++;
		}
		return base + "(" + n + ")" + ext;
	}

	/** Replaces characters a file name can't hold. */
	public static String getEffectFileName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "_").trim();
	}

	/** Lower-case extension without the dot, "" when there is none. */
	public static String getFileExt(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
	}

	/** Icon file for a file type: root + "res/fileicon/<ext>.png" ("other.png" when unknown). */
	public static String getEMPIcoName(String ext) {
		String dir = Global.getFileRootPath() + "res/fileicon/";
		if (ext.length() > 0 && new File(dir + ext + ".png").exists()) {
			return dir + ext + ".png";
		}
		return dir + "other.png";
	}

	public static String getFileSizeDescription(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1024 * 1024) {
			return decimalDigits(2, bytes / 1024f) + "K";
		}
		if (bytes < 1024L * 1024 * 1024) {
			return decimalDigits(2, bytes / (1024f * 1024)) + "M";
		}
		return decimalDigits(2, bytes / (1024f * 1024 * 1024)) + "G";
	}

	public static String getMIMEType(File f) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExt(f.getName()));
		return type == null ? "*/*" : type;
	}

	public static void openFile(String path, Context ctx) {
		File f = new File(path);
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setDataAndType(Uri.fromFile(f), getMIMEType(f));
		try {
			ctx.startActivity(it);
		} catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(ctx, "没有可以打开此文件的程序", Toast.LENGTH_SHORT).show();
		}
	}

	// ---------------------------------------------------------------- C. apps and packages

	/** Reads an app's config.xml; null when it is missing or does not parse. */
	public static AppDataInfo getAppDataInfo(String configXmlPath, Context ctx) {
		DomElement root = DomParser.parseXmlFile(configXmlPath, ctx);
		return root == null ? null : getAppDataInfo(root, ctx);
	}

	private static String childText(DomElement node, String name) {
		DomElement el = node.selectChildNode(name);
		if (el == null || el.getText() == null) {
			return "";
		}
		return el.getText().trim();
	}

	private static String childAttr(DomElement node, String name, String attr) {
		DomElement el = node.selectChildNode(name);
		return el == null ? "" : el.getAttribute(attr);
	}

	/** An app element in the form AppDataInfo.toXml() writes (config.xml, server app lists). */
	public static AppDataInfo getAppDataInfo(DomElement node, Context ctx) {
		AppDataInfo info = new AppDataInfo();
		info.isNewApp = parseToInt(node.getAttribute("clientversion"), 0) >= 4;
		info.themeID = node.getAttribute("theme");
		info.defaultunit = "px".equalsIgnoreCase(node.getAttribute("defaultunit"))
				? AppDataInfo.UNIT.UNIT_PX : AppDataInfo.UNIT.UNIT_DP;
		info.isDemo_ = "true".equalsIgnoreCase(node.getAttribute("isdemo"));
		info.appid_ = childText(node, "appid");
		info.name_ = childText(node, "appname");
		info.description_ = childText(node, "description");
		info.version_ = childText(node, "version");
		info.date_ = childText(node, "date");
		// an Android app's package (apptype "2") names it, as the server's lists do
		if (childText(node, "apptype").length() > 0)
			info.apptype = childText(node, "apptype");
		info.apppackage = childText(node, "apppackage");
		info.homeurl_ = childAttr(node, "homepage", "src");
		info.defaultSrc_ = childAttr(node, "homepage", "defaultsrc");
		info.href_ = childAttr(node, "vendor", "url");
		info.email_ = childAttr(node, "vendor", "email");
		info.authorText_ = childText(node, "vendor");
		DomElement access = node.selectChildNode("access");
		if (access != null) {
			info.isLand_ = !"false".equalsIgnoreCase(access.getAttribute("land"));
			info.landOrientation_ = "land".equalsIgnoreCase(access.getAttribute("orientation"));
		}
		info.centerImage_ = localIcon(info.appid_, childAttr(node, "icon", "main"));
		info.icon_ = localIcon(info.appid_, childAttr(node, "icon", "logo"));
		info.selecticon_ = localIcon(info.appid_, childAttr(node, "icon", "selectedlogo"));
		info.sinaWeiboKey_ = childAttr(node, "sinaweibo", "key");
		info.sinaWeiboSecret_ = childAttr(node, "sinaweibo", "secret");
		info.sinaWeiboRedirectUrl_ = childAttr(node, "sinaweibo", "redirecturl");
		info.tencentWeiboKey_ = childAttr(node, "tencentweibo", "key");
		info.tencentWeiboSecret_ = childAttr(node, "tencentweibo", "secret");
		info.tencentWeiboRedirectUrl_ = childAttr(node, "tencentweibo", "redirecturl");
		return info;
	}

	/** An app-relative icon becomes a path in the app folder; urls and absolute paths stay. */
	private static String localIcon(String appId, String icon) {
		if (icon.length() == 0 || icon.startsWith("http") || appId.length() == 0) {
			return icon;
		}
		return getUrlPath(appId, icon, "", "", null);
	}

	/** An app of the server's JSON lists (applicationid, applicationname, applicationversion ...). */
	public static AppDataInfo getAppDataInfo(JSONObject app) {
		AppDataInfo info = new AppDataInfo();
		info.appid_ = app.optString("applicationid");
		info.name_ = app.optString("applicationname");
		info.version_ = app.optString("applicationversion");
		info.serversion_ = info.version_;
		info.description_ = app.optString("description");
		info.date_ = app.optString("date");
		info.artworkurl = app.optString("artworkurl");
		info.downloadurl = app.optString("downloadurl");
		info.filesize = app.optString("filesize");
		if (info.filesize.length() > 0) {
			info.appSizeDescription_ = getFileSizeDescription(parseToLong(info.filesize, 0));
		}
		info.apptype = app.optString("apptype", "1");
		info.apppackage = app.optString("apppackage");
		info.appactivity = app.optString("appactivity");
		info.iscomponent = app.optString("iscomponent");
		info.updateflag = app.optString("updateflag");
		info.starnumber = app.optString("starnumber", "0");
		info.comments = app.optString("comments");
		info.totaldowns = app.optString("totaldowns");
		JSONArray shots = app.optJSONArray("screenshoturls");
		if (shots != null) {
			info.screenshoturls = new String[shots.length()];
			for (int i = 0; i < shots.length(); i++) {
				info.screenshoturls[i] = shots.optString(i);
			}
		}
		return info;
	}

	/** Adds the locally installed apps (apps[/ec]/x/config.xml) to out. */
	public static void getAllAppDataInfo(ArrayList<AppDataInfo> out) {
		out.addAll(SrvManager.getLocalServiceList());
	}

	/**
	 * Opens a local app's home page in a page-engine window: a local page goes through module
	 * 1 as a link, a network home page as a url request.
	 */
	public static void openApp(String appId, Context ctx) {
		AppDataInfo info = getAppDataInfo(getAppIdFilePath(appId, "config.xml"), ctx);
		if (info == null) {
			Toast.makeText(ctx, "打开应用失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Global.getGlobal().currentApp_ = appId;
		String home = info.homeurl_;
		if (home.startsWith("http://") || home.startsWith("https://")) {
			requestPage(appId, home, true, "", "", ctx);
		} else {
			OpenLinkEvent ev = new OpenLinkEvent();
			ev.appId = appId;
			ev.href_ = getUrlPath(appId, home, "", "", null);
			ev.pageLocation_ = getpageLocation(ev.href_);
			ev.isNewWindow_ = true;
			EventManager.getInstance().postEvent(1, ev, ctx);
		}
	}

	/**
	 * Requests the network page url of app appId through module 1 (command 6, with the push
	 * message's pushidentifier and channelid, "" for none); the reply opens it.
	 */
	public static void requestPage(String appId, String url, boolean isNewWindow, String pushidentifier,
			String channelid, Context ctx) {
		ConnentURLEvent ev = new ConnentURLEvent(appId, 6);
		ev.isNewWindow_ = isNewWindow;
		ev.srcModule_ = 1;
		ev.url = url;
		ev.pageLocation_ = getpageLocation(url);
		ev.postParam_.put("url", url);
		ev.postParam_.put("appid", appId);
		ev.postParam_.put("pushidentifier", pushidentifier);
		ev.postParam_.put("channelid", channelid);
		EventManager.getInstance().postEvent(1, ev, ctx);
	}

	/** Opens ev in a new page-engine window (GaeaAndroid), which takes it once it is up. */
	public static void enterApp(OpenPageEvent ev, Context ctx) {
		ev.isNewWindow_ = true;
		GaeaAndroid.openEvent_ = ev;
		Intent it = new Intent(ctx, GaeaAndroid.class);
		it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (!(ctx instanceof Activity)) {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(it);
	}

	/**
	 * checked false asks the server first (CHECKAPPINFO); its reply calls back with true, which
	 * opens the app: an Android app (apptype "2") by its package, any other as a page app.
	 */
	public static void openEmpApp(AppDataInfo app, Context ctx, boolean checked) {
		if (!checked) {
			EmpCheckAppInfoReqEvent ev = new EmpCheckAppInfoReqEvent();
			ev.appid_ = app.appid_;
			ev.appVersion = app.version_;
			try {
				ev.requestData.put("version", Global.getGlobal().empVersion);
				ev.requestData.put("applicationid", app.appid_);
				ev.requestData.put("applicationversion", app.version_);
			} catch (org.json.JSONException e) {
			}
			EventManager.getInstance().postEvent(3, ev, ctx);
			return;
		}
		if ("2".equals(app.apptype)) {
			Intent it = ctx.getPackageManager().getLaunchIntentForPackage(app.apppackage);
			if (app.appactivity != null && app.appactivity.length() > 0) {
				it = new Intent(Intent.ACTION_MAIN);
				it.setComponent(new ComponentName(app.apppackage, app.appactivity));
			}
			if (it == null) {
				Toast.makeText(ctx, "打开应用失败", Toast.LENGTH_SHORT).show();
				return;
			}
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(it);
		} else {
			openApp(app.appid_, ctx);
		}
	}

	/** Closes the page-engine window after its app was updated. */
	public static void doExitApp(Activity a) {
		Activity host = GaeaMain.getGaeaAndroidActivyty();
		WinManagerModule wm = (WinManagerModule) EventManager.getInstance().getModule(0);
		Window w = wm == null ? null : wm.getActiveWindow();
		if (w != null) {
			wm.closeWindow(w, false);
		}
		if (host != null) {
			GaeaMain.removeActivity(host);
			host.finish();
		}
	}

	/** Opens the active app again (after a registration). */
	public static void doReLoadApp(Context ctx) {
		WinManagerModule wm = (WinManagerModule) EventManager.getInstance().getModule(0);
		if (wm != null && wm.getActiveWindow() != null) {
			openApp(wm.getActiveWindow().appId_, ctx);
		}
	}

	/**
	 * Launcher shortcut to WelcomActivity with extra "appid" (the client itself when appId is
	 * empty); the icon is the image at iconPath, else the client's icon.
	 */
	public static void addShortcut(Context ctx, String iconPath, String appId, String name) {
		Intent target = new Intent(ctx, WelcomActivity.class);
		target.setAction(Intent.ACTION_MAIN);
		if (appId.length() > 0) {
			target.putExtra("appid", appId);
		}
		Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		add.putExtra("duplicate", false);
		add.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
		android.graphics.drawable.Drawable d = iconPath.length() > 0 ? FileUtils.getDrawable(iconPath, ctx) : null;
		if (d instanceof android.graphics.drawable.BitmapDrawable) {
			add.putExtra(Intent.EXTRA_SHORTCUT_ICON, ((android.graphics.drawable.BitmapDrawable) d).getBitmap());
		} else {
			add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(ctx, ctx.getApplicationInfo().icon));
		}
		ctx.sendBroadcast(add);
	}

	/** Hands apps/<ec>/<appId>/application.apk to the system installer. */
	public static void installAndroidApp(String appId) {
		installApk(getEmpAppDir(appId) + "application.apk");
	}

	private static void installApk(String path) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GaeaMain.getContext().startActivity(it);
	}

	/** System uninstall of pkg; AppUninstallBroadCastReceiver hears the removal. */
	public static void uninstallEmpAndroidApp(AppDataInfo app, String pkg, String appId, Context ctx) {
		Intent it = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
		try {
			ctx.startActivity(it);
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			ctx.registerReceiver(new AppUninstallBroadCastReceiver(), filter);
		} catch (Exception e) {
		}
	}

	/** Runs commands as root; true when su exits with 0. */
	private static boolean runAsRoot(String cmd) {
		Process p = null;
		try {
			p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.writeBytes(cmd + "\nexit\n");
			os.flush();
			return p.waitFor() == 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (p != null) {
				p.destroy();
			}
		}
	}

	/** Silent install with root; false lets the caller use the system installer. */
	public static boolean install(String apkPath) {
		return runAsRoot("pm install -r " + apkPath);
	}

	public static boolean unInstall(String pkg) {
		return runAsRoot("pm uninstall " + pkg);
	}

	/** Asks for root; true when granted. */
	public static boolean rootCmd() {
		return runAsRoot("");
	}

	public static boolean isSystemRoot() {
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/** Installed versionName of pkg, "" when it is not installed. */
	public static String getAppVersionByPackageName(Context ctx, String pkg) {
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkg, 0);
			return pi.versionName == null ? "" : pi.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** The client's own versionName; the same value as Global.softVersion_. */
	public static String getVersion(Context ctx) {
		if (ctx == null || Global.softVersion_.length() > 0) {
			return Global.softVersion_;
		}
		return getAppVersionByPackageName(ctx, ctx.getPackageName());
	}

	/** Dotted versions part by part: >0 when a is newer, 0 equal, <0 older; null counts as "". */
	public static int compareVersion(String a, String b) {
		String[] pa = (a == null ? "" : a.trim()).split("\\.");
		String[] pb = (b == null ? "" : b.trim()).split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "";
			String y = i < pb.length ? pb[i] : "";
			int c;
			try {
				c = Long.valueOf(x.length() == 0 ? "0" : x).compareTo(Long.valueOf(y.length() == 0 ? "0" : y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** Hands a downloaded client package to the installer just before the client exits. */
	public static void processAppUpdateFile(String clientApkPath) {
		installApk(clientApkPath);
	}

	/** Asks the user to make the client a device administrator (MDMAdminReceiver). */
	public static void deviceAdmin(Context ctx) {
		Intent it = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		it.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(ctx, MDMAdminReceiver.class));
		ctx.startActivity(it);
	}

	public static void removeDeviceAdmin(Context ctx) {
		DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		dpm.removeActiveAdmin(new ComponentName(ctx, MDMAdminReceiver.class));
	}

	// ---------------------------------------------------------------- D. network and server

	public static boolean checkNetWorkInfoIsConnect(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** The client kind sent as "clientid": Global.padClientID on a pad, else Global's model. */
	public static String getClientID() {
		return Global.isPAD ? Global.padClientID : Global.getGlobal().getClientModel();
	}

	/**
	 * The common request headers (as Http.sendExitMsg sends them). userInfo adds the user's
	 * name, number, pin and ec; gzip asks for a compressed reply.
	 */
	public static void setHttpCommonHeader(LinkeHashMap headers, boolean userInfo, boolean gzip) {
		Global g = Global.getGlobal();
		OaSetInfo oa = Global.getOaSetInfo();
		headers.put("User-Agent", "GAEA-Client");
		if (gzip) {
			headers.put("Accept-Encoding", "gzip");
		}
		if (userInfo) {
			if (oa.pin_ != null && oa.pin_.length() > 0) {
				headers.put("pin", oa.pin_);
			}
			if (oa.userName_ != null && oa.userName_.length() > 0) {
				headers.put("$name", base64Encode(oa.userName_));
				headers.put("encname", base64Encode(oa.userName_));
			} else {
				headers.put("name", "");
			}
			headers.put("msisdn", oa.userPhoneNum_);
			if (oa.ec_ != null && oa.ec_.length() > 0) {
				headers.put("$ec", base64Encode(oa.ec_));
				headers.put("encec", base64Encode(oa.ec_));
			} else {
				headers.put("ec", "");
			}
		}
		headers.put("imsi", g.imsi_);
		headers.put("esn", g.imei_);
		headers.put("os", g.os_);
		headers.put("platformid", g.phoneModel_);
		headers.put("clientversion", getVersion(GaeaMain.context_));
		headers.put("osversion", g.osVersion_);
		for (int i = 0; i < g.httpDefaultHeader_.size(); i++) {
			headers.put(g.httpDefaultHeader_.keyAt(i), g.httpDefaultHeader_.valueAt(i));
		}
		headers.put("clientid", getClientID());
		int w = g.phoneModleInfo_ != null ? g.phoneModleInfo_.screenWidth_ : g.screenAllWidth_;
		int h = g.phoneModleInfo_ != null ? g.phoneModleInfo_.screenHeight_ : g.screenAllHeight_;
		headers.put("screenwidth", String.valueOf(w));
		headers.put("screenheight", String.valueOf(h));
		if (g.cookie_ != null && g.cookie_.length() > 0) {
			headers.put("Cookie", g.cookie_);
		}
	}

	/** Content-Type to the reply class: 1 page, 5 file stream, 6 XML reply, -1 anything else. */
	public static int getContentType(String contentType) {
		if (contentType == null) {
			return -1;
		}
		String ct = contentType.toLowerCase();
		if (ct.contains("uixml") || ct.contains("xhtml") || ct.contains("html")) {
			return 1;
		}
		if (ct.contains("octet-stream")) {
			return 5;
		}
		if (ct.contains("xml")) {
			return 6;
		}
		return -1;
	}

	public static int getDlgId() {
		return dlgId_.incrementAndGet();
	}

	/**
	 * True when body is a server fault document, &lt;fault&gt; with faultcode, faultstring,
	 * faultactor and detail children; their texts replace the buffers' contents.
	 */
	public static boolean isHtmlFault(String body, StringBuffer code, StringBuffer msg, StringBuffer faultactor,
			StringBuffer detail) {
		if (body == null || body.indexOf("fault") < 0) {
			return false;
		}
		DomElement root = DomParser.parseXmlText(body);
		if (root == null || !"fault".equalsIgnoreCase(root.getName())) {
			return false;
		}
		replace(code, childText(root, "faultcode"));
		replace(msg, childText(root, "faultstring"));
		replace(faultactor, childText(root, "faultactor"));
		replace(detail, childText(root, "detail"));
		return true;
	}

	private static void replace(StringBuffer b, String text) {
		b.setLength(0);
		b.append(text);
	}

	/**
	 * Reads the client-version reply (children bcsurl, bcssslurl, pnsurl, pnssslurl,
	 * clientdownloadurl, version, type, msg, licenseserveraddress). A server that sends an
	 * interface version is a new server; its version is kept in Global.interFaceVersion.
	 */
	public static boolean parseQueryLatestClientRsp(String interfaceVersion, String xml, QueryLatestClientRspEvent out) {
		DomElement root = DomParser.parseXmlText(xml);
		if (root == null) {
			return false;
		}
		Global.interFaceVersion = interfaceVersion == null ? "" : interfaceVersion;
		out.isNewServer = Global.interFaceVersion.length() > 0;
		out.bcsUrl = childText(root, "bcsurl");
		out.bcsSslUrl = childText(root, "bcssslurl");
		out.pnsUrl = childText(root, "pnsurl");
		out.pnsSslUrl = childText(root, "pnssslurl");
		out.clientdownloadurl = childText(root, "clientdownloadurl");
		out.version = childText(root, "version");
		out.type = childText(root, "type");
		out.msg = childText(root, "msg");
		out.licenseserveraddress = childText(root, "licenseserveraddress");
		return true;
	}

	/** Host and port of a url. */
	public static class URLInfo {
		public String ip = "";
		public int port;
	}

	/** "scheme://host[:port]/..." to host and port (scheme default port); null if it isn't a url. */
	public static URLInfo parseUrl(String url) {
		if (url == null) {
			return null;
		}
		try {
			Uri u = Uri.parse(url.trim());
			if (u.getHost() == null || u.getHost().length() == 0) {
				return null;
			}
			URLInfo info = new URLInfo();
			info.ip = u.getHost();
			info.port = u.getPort() > 0 ? u.getPort() : ("https".equalsIgnoreCase(u.getScheme()) ? 443 : 80);
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	/** True when the two times (ms) lie at most range minutes apart. */
	public static boolean isInAreaTime(long t1, long t2, int range) {
		return Math.abs(t2 - t1) <= range * 60L * 1000L;
	}

	private static GaeaReqEvent empDownload(String url, boolean showProgress, int type) {
		GaeaReqEvent ev = new GaeaReqEvent("home_exmobi@welmerex", 1009);
		ev.hashMap_.put("url", url);
		ev.hashMap_.put("gettype", "");
		ev.hashMap_.put("manifes.data.path", "");
		ev.downLoadType_ = type;
		ev.isShowProgress_ = showProgress;
		return ev;
	}

	/** Downloads an EMP icon or screenshot into the image cache (EMPDownLoadManager type "7"). */
	public static void doDownloadEmpFile(String url, boolean showProgress) {
		EventManager.getInstance().postEvent(3, empDownload(url, showProgress, 7), GaeaMain.getContext());
	}

	/** Downloads a file-box file: type 9 keeps it in the file box, 2 opens it. */
	public static void doDownloadEmpFileBoxFile(String url, boolean showProgress, int downloadType, String fileName) {
		GaeaReqEvent ev = empDownload(url, showProgress, downloadType);
		ev.downloadFilename_ = fileName;
		EventManager.getInstance().postEvent(3, ev, GaeaMain.getContext());
	}

	/** Downloads the new client package; when it is complete the client installs it and exits. */
	public static void doDownloadEmpClient(String url) {
		GaeaReqEvent ev = new GaeaReqEvent("home_exmobi@welmerex", 4);
		ev.downLoadType_ = 8;
		ev.hashMap_.put("url", url);
		ev.hashMap_.put("version", "");
		ev.isShowProgress_ = true;
		EventManager.getInstance().postEvent(3, ev, GaeaMain.getContext());
	}

	public static void gotoDownloadManager(Context ctx, boolean isDownloading) {
		Intent it = new Intent(ctx, DownLoadManagerActivity.class);
		if (!(ctx instanceof Activity)) {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(it);
	}

	public static void gotoPushManager(Context ctx) {
		Intent it = new Intent(ctx, EmpPushListActivity.class);
		if (!(ctx instanceof Activity)) {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(it);
	}

	/**
	 * Called while the settings still hold the old server: keeps the user's data, and with
	 * clearSession drops the old server's cookies and server info (its bcs/pns addresses).
	 */
	public static void processSaveUserInfo(OaSetInfo oldSettings, boolean clearSession) {
		Global g = Global.getGlobal();
		g.saveSetting();
		if (Global.isEMP) {
			g.saveRegister();
		}
		if (clearSession) {
			g.setCookie("");
			g.setEmpCookie("");
			g.setGetServerInfo(false);
			oldSettings.bcsUrl_ = "";
			oldSettings.bcsSslUrl_ = "";
			oldSettings.pnsUrl_ = "";
			oldSettings.pnsSslUrl_ = "";
			oldSettings.isNewServer_ = false;
		}
	}

	// ---------------------------------------------------------------- E. alerts, pages, windows

	/** Shows an alert on the main thread; OK runs nextAction ("script:...") through module 2. */
	public static void showAlert(final UIbase.AlertType t, final String title, final String msg,
			final String nextAction, JsCallBack cb, int unused, final Context ctx) {
		openPageHander.post(new Runnable() {
			public void run() {
				final AlertCustomDialog dialog = new AlertCustomDialog(ctx, t, msg, title,
						Global.getGlobal().currentApp_);
				dialog.setNextaction(nextAction);
				dialog.show();
				dialog.setOkClickListener(new android.view.View.OnClickListener() {
					public void onClick(android.view.View v) {
						dialog.dismiss();
						if (nextAction != null && nextAction.length() > 0) {
							ExecuteScriptEvent ev = new ExecuteScriptEvent();
							ev.script_ = nextAction;
							EventManager.getInstance().postEvent(2, ev, ctx);
						}
					}
				});
			}
		});
	}

	/** A system alert: the message comes before the title. */
	public static void showSysAlertInfo(UIbase.AlertType t, String msg, String title, String nextAction, Context ctx) {
		showAlert(t, title, msg, nextAction, null, 0, ctx);
	}

	/** Alert for a failed connection (403: no network). */
	public static void showFaultAlert(int status, Context ctx, String nextAction) {
		String msg = status == 403 ? "网络未连接，请检查网络设置" : ResMng.getResString("EXMOBI_RES_MSG_CONNECTFAIL");
		showAlert(UIbase.AlertType.ALERT_ERROR, ResMng.getResString("EXMOBI_RES_MSG_TIP"), msg, nextAction, null, 0, ctx);
	}

	public static void showHtmlFault(String msg, String code, String appId, Context ctx) {
		showAlert(UIbase.AlertType.ALERT_ERROR, ResMng.getResString("exmobi_error"),
				code.length() > 0 ? msg + "(" + code + ")" : msg, "", null, 0, ctx);
	}

	public static void showPreviewHtmlFault(String msg, String code, String appId, Context ctx, LinkeHashMap params) {
		showHtmlFault(msg, code, appId, ctx);
	}

	public static void hideSoftInputPanel() {
		GaeaMain.hideSoftInputPanel();
	}

	/** The active page of the active window, or the page under it when that is an alert. */
	public static HtmlPage getPageButAlertPage() {
		WinManagerModule wm = (WinManagerModule) EventManager.getInstance().getModule(0);
		Window w = wm == null ? null : wm.getActiveWindow();
		if (w == null) {
			return null;
		}
		for (int i = w.activePageIndex_; i >= 0 && i < w.htmlPages_.size(); i--) {
			HtmlPage p = w.htmlPages_.get(i);
			if (p != null && !p.isAlertPage_) {
				return p;
			}
		}
		return null;
	}

	/** False for pop and alert pages, which leave the page beneath them running. */
	public static boolean isExecOnStartOrStop(HtmlPage p) {
		return !(p.isPopPage_ || p.isAlertPage_);
	}

	private static final String[] TARGETS = { "_self", "_blank", "_parent", "_top" };

	/** "_self" 0 (replace), "_blank" 1 (next page), "_parent" 2, "_top" 3; anything else 1. */
	public static short getTargetTypebyString(String target) {
		for (short i = 0; i < TARGETS.length; i++) {
			if (TARGETS[i].equalsIgnoreCase(target)) {
				return i;
			}
		}
		return 1;
	}

	public static String getTargetType(short target) {
		return target >= 0 && target < TARGETS.length ? TARGETS[target] : TARGETS[1];
	}

	/** A style's openanimation value to EventObj.SwitchOpenType.nativeInt, -1 if unknown. */
	public static int getOpenAnimation(String name) {
		for (EventObj.SwitchOpenType t : EventObj.SwitchOpenType.values()) {
			if (t.name().substring(7).equalsIgnoreCase(name)) {
				return t.nativeInt;
			}
		}
		return "zoomout".equalsIgnoreCase(name) ? EventObj.SwitchOpenType.SWITCH_ZOOM.nativeInt : -1;
	}

	public static int getCloseAnimation(String name) {
		for (EventObj.SwitchCloseType t : EventObj.SwitchCloseType.values()) {
			if (t.name().substring(7).equalsIgnoreCase(name)) {
				return t.nativeInt;
			}
		}
		return "zoomin".equalsIgnoreCase(name) ? EventObj.SwitchCloseType.SWITCH_ZOOM.nativeInt : -1;
	}

	/** Settings-grid position to the open manner (inverse of nativeInt); null if none. */
	public static SettingActivity.OpenSwitchManner getOpenPageSwitchType(int pos) {
		for (SettingActivity.OpenSwitchManner m : SettingActivity.OpenSwitchManner.values()) {
			if (m.nativeInt == pos) {
				return m;
			}
		}
		return null;
	}

	public static SettingActivity.CloseSwitchManner getClosePageSwitchType(int pos) {
		for (SettingActivity.CloseSwitchManner m : SettingActivity.CloseSwitchManner.values()) {
			if (m.nativeInt == pos) {
				return m;
			}
		}
		return null;
	}

	public static float floatAdd(float a, float b) {
		return new BigDecimal(Float.toString(a)).add(new BigDecimal(Float.toString(b))).floatValue();
	}

	public static float floatSubtract(float a, float b) {
		return new BigDecimal(Float.toString(a)).subtract(new BigDecimal(Float.toString(b))).floatValue();
	}

	// ---------------------------------------------------------------- F. strings and numbers

	public static int parseToInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long parseToLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static float parseToFloat(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static int parseObjToInt(Object o, int def) {
		return o == null ? def : parseToInt(o.toString(), def);
	}

	/** The non-empty pieces of s between sep characters. */
	public static ArrayList<String> splitStr(String s, char sep) {
		ArrayList<String> list = new ArrayList<String>();
		if (s == null) {
			return list;
		}
		int start = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == sep) {
				if (i > start) {
					list.add(s.substring(start, i));
				}
				start = i + 1;
			}
		}
		return list;
	}

	/** XML entities for &amp; &lt; &gt; &quot; &apos;; null gives "". */
	public static String escapexml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	public static String unescapeXml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	/** UTF-8 text to Base64 on one line; null gives "". */
	public static String base64Encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

	/** Base64 to UTF-8 text; "" when it does not decode. */
	public static String base64Decode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			for (byte b : d) {
				hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isMail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isNumber(String s) {
		return s != null && s.matches("\\d+");
	}

	/** v rounded half up to the given number of decimals. */
	public static float decimalDigits(int digits, float v) {
		return new BigDecimal(Float.toString(v)).setScale(digits, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** Now, formatted with year, month, day, hour, minute, second as arguments. */
	public static String getFmtDateTime(String cFormat) {
		Calendar c = Calendar.getInstance();
		return String.format(cFormat, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}
}
