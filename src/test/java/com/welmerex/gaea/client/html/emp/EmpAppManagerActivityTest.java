/*
 * Tests the app manager's three tabs: my apps, updates and downloads. Each test places local apps
 * on the device, logs in and opens the manager from the workspace through openWithOldNews(). It
 * then drives rows through row() and view(). Because the helpers act on the static current
 * activity, the tests reset or return to the manager after closing a detail screen. Uninstalls are
 * checked through the app directory's removal and the list or counter updating.
 */
package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The app manager's my apps, updates and downloads tabs. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpAppManagerActivityTest {

	/** The device already holds News 1.0 (the server offers 2.0); the user opens the app manager. */
	static File openWithOldNews() throws Exception {
		// News is placed at version 1.0 before login, so the update tab has an older version to
		// offer an update for.
		File dir = placeApp("news", "News", "1.0");
		startApp("alice", "alice123");
		view("emp_appmng_img").performClick();
		assertTrue(screen(EmpAppManagerActivity.class, 3000));
		return dir;
	}

	/** Opens the local detail of the first of my apps. */
	private static Activity detail() throws Exception {
		View row = row("emp_appmange_myapplist", 0);
		// A tap on a row's app view reveals that row's operation buttons; the detail button is
		// only pressed after it.
		view(row, "widget_view_app").performClick();
		view(row, "widget_view_operate_detail").performClick();
		assertTrue(screen(EmpAppLocalDetialActivity.class, 3000));
		return current;
	}

	static String text(View parent, String id) {
		return ((TextView) view(parent, id)).getText().toString();
	}

	@Test
	public void myAppsListsDetailAndUninstall() throws Exception {
		File dir = openWithOldNews();
		assertEquals(1, ((ListView) view("emp_appmange_myapplist")).getCount());
		View row = row("emp_appmange_myapplist", 0);
		assertEquals("News", text(row, "emp_local_app_name"));
		detail().finish();
		// Finishing the detail screen does not move current back, so the manager's static instance
		// is set again before the helpers look up views.
		current = EmpAppManagerActivity.EmpAppManagerActivityInstance;
		row = row("emp_appmange_myapplist", 0);
		view(row, "widget_view_app").performClick();
		view(row, "widget_view_operate_uninstall").performClick();
		assertEquals("确定卸载News?", press(true));
		// An uninstall deletes the app's directory and must also empty the my-apps list.
		assertTrue(until(() -> !dir.exists(), 5000));
		assertEquals(0, ((ListView) view("emp_appmange_myapplist")).getCount());
	}

	@Test
	public void uninstallFromLocalDetailClosesIt() throws Exception {
		File dir = openWithOldNews();
		Activity detail = detail();
		view("emp_uninstall_btn").performClick();
		assertEquals("确定卸载News?", press(true));
		assertTrue(until(() -> !dir.exists(), 5000));
		assertEquals("卸载成功", press(true));
		assertTrue(until(detail::isFinishing, 3000));
		// Uninstalling from the local detail screen must close that screen but leave the workspace
		// open.
		assertFalse(EmpWorkSpaceActivity.EmpWorkSpaceInstance.isFinishing());
	}

	@Test
	public void waitingCountFollowsRemovalAfterReturnFromDetail() throws Exception {
		File tool = placeApp("tool", "Tool", "1.0");
		// An application.apk inside the app's directory is what makes Tool count as waiting to
		// install.
		new File(tool, "application.apk").createNewFile();
		openWithOldNews();
		Activity manager = current;
		detail().finish();
		back(manager);
		view("appmanager_operate_downloadmanager").performClick();
		// The window's decor view is kept, so the same label can be checked again after the
		// deletion; the counter must update in place.
		View screen = current.getWindow().getDecorView();
		assertEquals("待安装(1)", text(screen, "emp_appdownload_txt_waiting_install"));
		view(row("emp_appmange_download", 0), "widget_delete").performClick();
		assertEquals("确定卸载Tool?", press(true));
		assertTrue(until(() -> !tool.exists(), 5000));
		assertEquals("待安装(0)", text(screen, "emp_appdownload_txt_waiting_install"));
	}

	@Test
	public void updateTabUpdatesOldApp() throws Exception {
		File dir = openWithOldNews();
		view("appmanager_operate_update").performClick();
		assertTrue(until(() -> ((ListView) view("emp_appmange_appupdate")).getCount() == 1, 5000));
		View row = row("emp_appmange_appupdate", 0);
		assertEquals("News", text(row, "emp_local_app_name"));
		view(row, "emp_appupdate_btn").performClick();
		// Expects one toast when the update starts and another when it is done; the second can
		// take up to 8 seconds.
		assertEquals("开始更新News", toast(1000));
		assertEquals("News更新完成", toast(8000));
		// A finished update rewrites the app's config.xml with the server's version 2.0.
		assertTrue(new String(Files.readAllBytes(new File(dir, "config.xml").toPath())).contains("<version>2.0</version>"));
		view("appmanager_operate_downloadmanager").performClick();
		assertEquals("下载中(0)", text(current.getWindow().getDecorView(), "emp_appdownload_txt_installing"));
		assertEquals("待安装(0)", text(current.getWindow().getDecorView(), "emp_appdownload_txt_waiting_install"));
		// nothing left to update
		view("appmanager_operate_update").performClick();
		assertTrue(until(() -> "太棒了".equals(text(current.getWindow().getDecorView(), "emp_appm_emptyinfo1")), 5000));
	}
}
