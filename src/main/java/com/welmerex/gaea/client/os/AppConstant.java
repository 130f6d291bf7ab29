/*
 * Loads build-specific settings into static fields: package name, project name and the log switch
 * come from string resources looked up by name, and three Global flags come from an assets
 * properties file. init must run before other code reads these values. The getters also refresh
 * their cached field from resources on every call.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;

import com.welmerex.gaea.client.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConstant {
	// 从配置文件读取相关信息，
	// 用于催生出不同的apk
	// 由于是文件配置等，这些数据不是频繁变动的，全局便利也没什么危害

	// 项目名称
	public static String projectName = "ExMobi";
	// 默认包名
	public static String packageName = "com.welmerex.gaea.client";

	/**
	 * 是否打印log
	 */
	public static boolean printLog = true;

	/**
	 * 初始化方法
	 */
	public static void init(Context context) {

		// Resources are resolved by name through Utils, so each build can supply its own values.
		packageName = context.getString(Utils.getResourcesIdentifier(context,
				"R.string.packagename"));
		projectName = context.getString(Utils.getResourcesIdentifier(context,
				"R.string.projectname"));
		String logflag = context.getString(Utils.getResourcesIdentifier(context,
				"R.string.printlog"));
		// Only the text "false", in any letter case, turns logging off; for example "FALSE" turns
		// it off while "no" leaves it on.
		printLog = !"false".equalsIgnoreCase(logflag);

		Global.softVersion_ = Utils.getVersion(context);
		
		Properties pro = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open("data/sys/system.properties");
			pro.load(in);
			// The value must equal "true" exactly; "TRUE" gives false.
			Global.isEMP = pro.get("key.isemp").equals("true");
			Global.isPAD = pro.get("key.emp.ispad").equals("true");
			Global.padClientID = (String) pro.get("key.pad.clientid");
		} catch (IOException e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

	}

	public static String getProjectName(Context context) {
		// With a null context the cached name is returned unchanged.
		if (context != null) {
			projectName = context.getString(Utils.getResourcesIdentifier(
					context, "R.string.projectname"));
		}
		return projectName;
	}

	public static String getProjectPackage(Context context) {

		packageName = context.getString(Utils.getResourcesIdentifier(context,
				"R.string.packagename"));
		return packageName;
	}

}
