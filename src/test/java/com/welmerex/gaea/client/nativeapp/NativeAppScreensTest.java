package com.welmerex.gaea.client.nativeapp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
		write(new File(dir, "config.xml").getPath(), "<config><appid>scanner</appid><appname>Scanner</appname>"
				+ "<version>1.0</version><description>Scans.</description></config>");
		launch(new Intent(RuntimeEnvironment.getApplication(), NativeCategoryDetailActivity.class).putExtra("entryType", "Native"));
		assertEquals("Native", ((TextView) view("emp_taskbar_text")).getText().toString());
		View row = row("emp_category_detail_list", 0);
		assertEquals("Scanner", ((TextView) view(row, "emp_category_app_name")).getText().toString());
		assertEquals("已下载", ((TextView) view(row, "emp_category_app_version")).getText().toString());
		view(row, "exmobi_native_appDetial_img").performClick();
		assertTrue(screen(NativeAppDetialActivity.class, 3000));
		assertEquals("Scans.", ((TextView) view("emp_detail_appDetail_one")).getText().toString());
		assertEquals("安装", ((Button) view("emp_open_btn")).getText().toString());
		view("emp_open_btn").performClick();
		Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("nativeapps/scanner/" + NativeAppManger.APKNAME));
		view("emp_uninstall_btn").performClick();
		assertEquals("您确定要删除应用?", press(true));
		assertTrue(current.isFinishing());
		assertFalse(dir.exists());
		assertNull(NativeAppManger.getInstance().getAppinfoByAppId("scanner"));
	}
}
