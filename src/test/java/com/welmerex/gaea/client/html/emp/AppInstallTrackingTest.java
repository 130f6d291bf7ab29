package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** The system's install/uninstall of a downloaded Android app; an app installed while the workspace shows. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class AppInstallTrackingTest {

	/** Logs in with Android app Droid on the device, its apk still waiting when waiting; returns the apk. */
	private static File startWithDroid(boolean waiting) throws Exception {
		startApp(null, null);
		write(Utils.getAppIdFilePath("droid", "config.xml"), "<config clientversion=\"4\"><appid>droid</appid><appname>Droid</appname>"
				+ "<version>1.0</version><apptype>2</apptype><apppackage>com.welmerex.droid</apppackage></config>");
		File apk = new File(Utils.getEmpAppDir("droid") + "application.apk");
		if (waiting)
			write(apk.getPath(), "apk");
		else
			apk.delete();
		startApp("alice", "alice123");
		assertTrue(current instanceof EmpWorkSpaceActivity);
		return apk;
	}

	/** The system tells the screen shown that package com.welmerex.droid was added or removed. */
	private static void packageBroadcast(String action) throws Exception {
		broadcast(new Intent(action, Uri.parse("package:com.welmerex.droid")), current);
	}

	/** The workspace grid's first page, its cells laid out. */
	private static GridView grid() {
		GridView g = (GridView) ((ViewPager) view("vPager")).getChildAt(0);
		Shadows.shadowOf(g).populateItems();
		return g;
	}

	private static int cell(GridView g, String name) {
		for (int i = 0; i < g.getChildCount(); i++)
			if (name.equals(((TextView) view(g.getChildAt(i), "emp_grid_item_name")).getText().toString()))
				return i;
		return -1;
	}

	/** In the app manager's downloads tab, taps install on the app waiting (the system installer opens). */
	private static void tapInstall() throws Exception {
		view("emp_appmng_img").performClick();
		assertTrue(screen(EmpAppManagerActivity.class, 5000));
		view("appmanager_operate_downloadmanager").performClick();
		assertEquals("待安装(1)", ((TextView) view("emp_appdownload_txt_waiting_install")).getText().toString());
		view(row("emp_appmange_download", 0), "widget_arrow").performClick();
	}

	@Test
	public void installedApkIsDeletedAndReported() throws Exception {
		File apk = startWithDroid(true);
		tapInstall();
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED);
		assertTrue(until(() -> !apk.exists(), 5000));
		assertFalse(AppManager.getInstance().getAppinfoByAppId("droid").waitInstall);
		assertEquals(0, ((ListView) view("emp_appmange_download")).getCount());
		assertTrue(until(() -> { try { return server().received("APPUPDATEREPORT").toString().contains("\"applicationid\":\"droid\""); } catch (Exception e) { return false; } }, 5000));
	}

	/** Another package's install leaves the app waiting, unreported; the receiver hears only once. */
	@Test
	public void otherPackageLeavesAppWaiting() throws Exception {
		File apk = startWithDroid(true);
		int reports = server().received("APPUPDATEREPORT").size();
		tapInstall();
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")), current);
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED);
		until(() -> false, 1000);
		assertTrue(apk.exists());
		assertTrue(AppManager.getInstance().getAppinfoByAppId("droid").waitInstall);
		assertEquals(reports, server().received("APPUPDATEREPORT").size());
	}

	@Test
	public void uninstalledAndroidAppLeavesWorkspace() throws Exception {
		startWithDroid(false);
		GridView g = grid();
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(0), 0, 0);
		g = grid();
		view(g.getChildAt(cell(g, "Droid")), "emp_grid_item_delete").performClick();
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED);
		assertTrue(until(() -> AppManager.getInstance().getAppinfoByAppId("droid") == null, 5000));
		assertFalse(new File(Utils.getEmpAppDir("droid")).exists());
		assertEquals(-1, cell(grid(), "Droid"));
	}

	/** An app installed while the workspace shows gets its cell (the grid pages are rebuilt). */
	@Test
	public void installWhileWorkspaceShowsAddsItsCell() throws Exception {
		startApp("alice", "alice123");
		assertTrue(current instanceof EmpWorkSpaceActivity);
		assertTrue(installApp("notes"));
		assertTrue(cell(grid(), "Notes") >= 0);
	}
}
