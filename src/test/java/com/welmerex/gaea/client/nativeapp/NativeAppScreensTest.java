/*
 * Exercises the native app screens in two ways. The first starts from a config.xml written
 * straight into the native app folder. The second uses the server's catalogue, reached through the
 * desktop menu after the settings screen is pointed at the local server; startDesktop and menu set
 * up that path. The tests follow the category list into the detail screen and check the install
 * intent, deletion, and the update report sent after a package replace.
 */
package com.welmerex.gaea.client.nativeapp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

/** The list and detail screens of the native (Android package) apps the client downloaded. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class NativeAppScreensTest {

	@Test
	public void downloadedAppListedShownAndDeleted() throws Exception {
		initNonEmpApp();
		File dir = new File(Utils.getNativeAppIdFilePath("scanner", ""));
		// This config.xml alone is enough for the list to show Scanner as downloaded (已下载).
		write(new File(dir, "config.xml").getPath(), "<config><appid>scanner</appid><appname>Scanner</appname>"
				+ "<version>1.0</version><description>Scans.</description></config>");
		launch(new Intent(RuntimeEnvironment.getApplication(), NativeCategoryDetailActivity.class).putExtra("entryType", "Native"));
		// The taskbar shows the entryType extra given in the intent.
		assertEquals("Native", ((TextView) view("emp_taskbar_text")).getText().toString());
		View row = row("emp_category_detail_list", 0);
		assertEquals("Scanner", ((TextView) view(row, "emp_category_app_name")).getText().toString());
		assertEquals("已下载", ((TextView) view(row, "emp_category_app_version")).getText().toString());
		view(row, "exmobi_native_appDetial_img").performClick();
		assertTrue(screen(NativeAppDetialActivity.class, 3000));
		assertEquals("Scans.", ((TextView) view("emp_detail_appDetail_one")).getText().toString());
		// The detail button reads install (安装), and clicking it starts an APK install intent for
		// the file under nativeapps/scanner.
		assertEquals("安装", ((Button) view("emp_open_btn")).getText().toString());
		view("emp_open_btn").performClick();
		Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("nativeapps/scanner/" + NativeAppManger.APKNAME));
		view("emp_uninstall_btn").performClick();
		// press(true) confirms the delete dialog and returns its message. Afterwards the screen
		// finishes, the folder is gone and the manager no longer knows the app.
		assertEquals("您确定要删除应用?", press(true));
		assertTrue(current.isFinishing());
		assertFalse(dir.exists());
		assertNull(NativeAppManger.getInstance().getAppinfoByAppId("scanner"));
	}

	/** The client without EMP, its server entered on the settings screen, shows the desktop. */
	private static DeskTopActivity startDesktop() throws Exception {
		initNonEmpApp();
		launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		java.util.ArrayList<View> views = new java.util.ArrayList<View>(), save = new java.util.ArrayList<View>();
		// The settings screen's text fields are found by focus order, not by id: the first three
		// EditTexts get the address, the http port and the https port.
		current.getWindow().getDecorView().addFocusables(views, View.FOCUS_FORWARD);
		views.removeIf(v -> !(v instanceof EditText));
		((EditText) views.get(0)).setText("127.0.0.1");
		((EditText) views.get(1)).setText("" + server().httpPort());
		((EditText) views.get(2)).setText("" + server().httpsPort());
		// The save button is the first view whose text is the exmobi_ok string.
		current.getWindow().getDecorView().findViewsWithText(save, current.getString(com.welmerex.gaea.client.R.string.exmobi_ok),
				View.FIND_VIEWS_WITH_TEXT);
		save.get(0).performClick();
		return (DeskTopActivity) launch(new Intent(RuntimeEnvironment.getApplication(), DeskTopActivity.class));
	}

	/** Opens the desktop's menu (the menu key) until it holds an item titled title, and taps that. */
	private static void menu(DeskTopActivity desk, String title) throws Exception {
		// The options menu is reopened on each poll because its items may arrive later. The Menu
		// fetched once here is the one searched, and the last matching item is kept.
		desk.openOptionsMenu();
		Menu menu = Shadows.shadowOf(desk).getOptionsMenu();
		MenuItem[] item = new MenuItem[1];
		until(() -> {
			desk.closeOptionsMenu();
			desk.openOptionsMenu();
			for (int i = 0; i < menu.size(); i++)
				if (title.equals(menu.getItem(i).getTitle().toString()))
					item[0] = menu.getItem(i);
			return item[0] != null;
		}, 5000);
		assertNotNull(title, item[0]);
		// The item is clicked by its id through the activity's shadow.
		Shadows.shadowOf(desk).clickMenuItem(item[0].getItemId());
	}

	@Test
	public void desktopMenuListsTheServersNativeAppsByCategory() throws Exception {
		menu(startDesktop(), "Tools");
		assertTrue(screen(NativeCategoryDetailActivity.class, 5000));
		assertEquals("Tools", ((TextView) view("emp_taskbar_text")).getText().toString());
		View row = row("emp_category_detail_list", 0);
		assertEquals("Scanner", ((TextView) view(row, "emp_category_app_name")).getText().toString());
		// Version 1.2 is the server's, unlike the 1.0 written locally in the first test.
		assertEquals("1.2", ((TextView) view(row, "emp_category_app_version")).getText().toString());
	}

	@Test
	public void serversNativeAppDownloadedInstalledAndReported() throws Exception {
		DeskTopActivity desk = startDesktop();
		// A package installed at version 1.0 gives the later report an old version to send.
		android.content.pm.PackageInfo old = new android.content.pm.PackageInfo();
		old.packageName = "com.welmerex.scanner";
		old.versionName = "1.0";
		Shadows.shadowOf(desk.getPackageManager()).installPackage(old);
		menu(desk, "原生应用");
		assertTrue(screen(NativeCategoryDetailActivity.class, 5000));
		view(row("emp_category_detail_list", 0), "exmobi_native_appDetial_img").performClick();
		assertTrue(screen(NativeAppDetialActivity.class, 3000));
		view("emp_open_btn").performClick();
		String msg = alert(10000);
		// the process's first request asks for the server's licence, which it refuses
		assertEquals("应用下载成功", "This server holds no licence.".equals(msg) ? alert(10000) : msg);
		// After the download, the button offers install.
		assertEquals("安装", ((Button) view("emp_open_btn")).getText().toString());
		view("emp_open_btn").performClick();
		// Broadcasts that the scanner package was replaced, delivered to the current activity.
		broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, android.net.Uri.parse("package:com.welmerex.scanner")), current);
		// The report must name scanner, the new 1.2 and the old 1.0, in that order. A failed read
		// counts as not yet, so polling goes on.
		assertTrue(until(() -> { try { return server().received("APPUPDATEREPORT").toString()
				.matches(".*\"applicationid\":\"scanner\".*\"applicationversion\":\"1.2\",\"applicationoldversion\":\"1.0\".*"); } catch (Exception e) { return false; } }, 5000));
	}
}
