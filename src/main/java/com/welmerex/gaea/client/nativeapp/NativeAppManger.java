package com.welmerex.gaea.client.nativeapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * The native (Android package) apps the client has downloaded: each lives in nativeapps/<appid>/
 * with its config.xml and the package file application.apk. The package file is kept after
 * installing, since the installed state is read from the package it names.
 */
public class NativeAppManger {

	public static final String APKNAME = "application.apk";
	private static NativeAppManger instance_;
	/** Live list: adapters keep this object, so it is refilled, never replaced. */
	private final ArrayList<AppDataInfo> installedWidgets_ = new ArrayList<AppDataInfo>();

	private NativeAppManger() {
		updateAllWidget();
	}

	public static synchronized NativeAppManger getInstance() {
		if (instance_ == null) {
			instance_ = new NativeAppManger();
		}
		return instance_;
	}

	public ArrayList<AppDataInfo> getInstalledWidgets() {
		return installedWidgets_;
	}

	/** Rescans nativeapps/ and the installed state of each package. */
	public void updateAllWidget() {
		Context context = GaeaMain.getContext();
		ArrayList<AppDataInfo> apps = new ArrayList<AppDataInfo>();
		File[] dirs = new File(Utils.getSysFilePath("nativeapps", "")).listFiles();
		if (dirs != null) {
			for (File dir : dirs) {
				File config = new File(dir, "config.xml");
				if (!dir.isDirectory() || !config.exists()) {
					continue;
				}
				AppDataInfo info = Utils.getAppDataInfo(config.getAbsolutePath(), context);
				if (info == null) {
					continue;
				}
				info.apptype = "2";
				if (info.appid_.length() <= 0) {
					info.appid_ = dir.getName();
				}
				File apk = new File(dir, APKNAME);
				if (context != null && apk.exists()) {
					PackageManager pm = context.getPackageManager();
					PackageInfo pi = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
					if (pi != null) {
						info.apppackage = pi.packageName;
						info.hasInstall = isInstalled(pm, pi.packageName);
					}
				}
				apps.add(info);
			}
		}
		synchronized (installedWidgets_) {
			installedWidgets_.clear();
			installedWidgets_.addAll(apps);
		}
	}

	public AppDataInfo getAppinfoByAppId(String appid) {
		for (AppDataInfo info : installedWidgets_) {
			if (info.appid_.equalsIgnoreCase(appid)) {
				return info;
			}
		}
		return null;
	}

	/** Deletes the downloaded app and refreshes the screen showing it. */
	public void removeWidget(String appid, String version, Context ctx) {
		FileUtils.deleteFolder(new File(Utils.getNativeAppIdFilePath(appid, "")));
		AppDataInfo info = getAppinfoByAppId(appid);
		if (info != null) {
			installedWidgets_.remove(info);
		}
		if (ctx instanceof NativeCategoryDetailActivity) {
			((NativeCategoryDetailActivity) ctx).refresh();
		} else if (ctx instanceof NativeAppDetialActivity) {
			((NativeAppDetialActivity) ctx).finish();
		}
	}

	/** Starts the system package installer for the downloaded package of appid. */
	public static void installNativeApp(String appid) {
		AppDataInfo info = getInstance().getAppinfoByAppId(appid);
		if (info != null) {
			info.waitInstall = true;
		}
		File apk = new File(Utils.getNativeAppIdFilePath(appid, APKNAME));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		try {
			GaeaMain.getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			if (info != null) {
				info.waitInstall = false;
			}
		}
	}

	private static boolean isInstalled(PackageManager pm, String pkg) {
		try {
			pm.getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
