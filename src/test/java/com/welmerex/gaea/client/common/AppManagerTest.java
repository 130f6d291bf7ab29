/*
 * Tests AppManager against app folders written straight to disk, one config.xml per app-id folder.
 * searchInstalledWidget scans these into AppDataInfo entries and splits them into a my-app list
 * and a wait-install list. The first test removes an app and expects it gone from the entry, the
 * config file, a later rescan and the toast text. The second mixes valid, unparsable and empty
 * folders, then passes a server list to handlerSrvList and checks the setup status it gives each
 * app.
 */
package com.welmerex.gaea.client.common;

import static org.junit.Assert.*;

import android.content.Context;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class AppManagerTest {

	/**
	 * Writes only a minimal config.xml, naming the app "App " plus the id with the given version,
	 * so the app counts as installed with no apk beside it.
	 */
	private static void install(String id, String version) {
		FileUtils.writeFile(Utils.getAppIdFilePath(id, "config.xml"),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<config scope=\"all\" clientversion=\"4\">\r\n"
						+ "  <appid>" + id + "</appid>\r\n  <appname>App " + id + "</appname>\r\n"
						+ "  <version>" + version + "</version>\r\n  <homepage src=\"res:page/index.xhtml\"/>\r\n</config>");
	}

	@Test
	public void findsInstalledAppAndForgetsItOnRemoval() throws Exception {
		Context ctx = AppHost.initApp();
		Global.getOaSetInfo().ec_ = "ec1";
		install("notes", "1.0.1");
		AppManager am = AppManager.getInstance();
		am.searchInstalledWidget();
		AppDataInfo app = am.getAppinfoByAppId("notes");
		assertEquals("App notes", app.name_);
		assertEquals("1.0.1", app.version_);
		assertEquals(1, am.size(AppManager.TYPE_MYAPP));

		// The success toast may appear after this returns, which is why the toast check below
		// polls with until instead of reading it at once.
		am.removeWidget("notes", "1.0.1", ctx);
		assertNull(am.getAppinfoByAppId("notes"));
		String done = ResMng.getResString("exmobi_res_msg_removesuccess");
		assertTrue(AppHost.until(() -> done.equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertFalse(new File(Utils.getAppIdFilePath("notes", "config.xml")).exists());
		// A fresh scan proves the config file itself is gone, not only the in-memory entry.
		am.searchInstalledWidget();
		assertNull(am.getAppinfoByAppId("notes"));
	}

	@Test
	public void brokenAppsAreSkippedAndServerListGivesStatuses() throws Exception {
		AppHost.initApp();
		Global.getOaSetInfo().ec_ = "ec2"; // each test its own apps folder
		install("old", "1.0");
		install("same", "2.0");
		install("wait", "1.0");
		// An application.apk beside the config moves "wait" to the wait-install list. That gives 2
		// my-app plus 1 wait-install, the 3 installed widgets checked below.
		FileUtils.writeFile(Utils.getAppIdFilePath("wait", "application.apk"), "apk");
		// "broken" has a config that fails to parse and "empty" has a folder with no config;
		// neither may appear, so only old, same and wait are counted.
		FileUtils.writeFile(Utils.getAppIdFilePath("broken", "config.xml"), "not xml");
		new File(Utils.getAppIdFilePath("empty", "x")).mkdirs();
		AppManager am = AppManager.getInstance();
		am.searchInstalledWidget();
		assertEquals(3, am.getInstalledWidgets().size());
		assertNull(am.getAppinfoByAppId("broken"));
		assertEquals(2, am.size(AppManager.TYPE_MYAPP));
		assertEquals(1, am.size(AppManager.TYPE_WAITINSTALL));
		assertEquals("wait", am.get(0, AppManager.TYPE_WAITINSTALL).appid_);

		ArrayList<AppDataInfo> srv = new ArrayList<AppDataInfo>();
		// Server version against installed version: old 1.1 vs 1.0 needs an update, same 2.0 vs
		// 2.0 is set up, wait 0.9 vs 1.0 is below the local one, and new has no local install.
		for (String[] a : new String[][] { { "old", "1.1" }, { "same", "2.0" }, { "wait", "0.9" }, { "new", "1.0" } }) {
			AppDataInfo i = new AppDataInfo();
			i.appid_ = a[0];
			i.serversion_ = a[1];
			srv.add(i);
		}
		am.handlerSrvList(srv);
		assertEquals(AppDataInfo.SETUP_STATUS.NEEDUPDATE, am.getAppinfoByAppId("old").setupStatus_);
		assertEquals(AppDataInfo.SETUP_STATUS.SETUPED, am.getAppinfoByAppId("same").setupStatus_);
		assertEquals(AppDataInfo.SETUP_STATUS.HIGHVERSION, am.getAppinfoByAppId("wait").setupStatus_);
		// With no local entry for "new", its NOTSETUP status is written on the server list item
		// itself.
		assertEquals(AppDataInfo.SETUP_STATUS.NOTSETUP, srv.get(3).setupStatus_);
	}
}
