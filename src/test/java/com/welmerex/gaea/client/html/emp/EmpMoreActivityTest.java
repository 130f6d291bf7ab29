/*
 * Checks the More screen entries after openMore starts the app as alice and taps the More icon. It
 * covers the shown user name, a check that finds no newer client, and the about screen's version.
 * It also covers account switching cancelled then confirmed, policy reload, and unbinding the
 * device.
 */
package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.welmerex.gaea.client.os.Global;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The More screen, its update check, about, switch account, unbind, policy reload. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpMoreActivityTest {

	private static void openMore() throws Exception {
		startApp("alice", "alice123");
		view("emp_more_img").performClick();
		assertTrue(screen(EmpMoreActivity.class, 3000));
	}

	@Test
	public void moreShowsUserChecksUpdateAndOpensAbout() throws Exception {
		openMore();
		assertEquals("alice", ((TextView) view("emp_more_user_name")).getText().toString());
		view("emp_advance_setting_check_updata_rl").performClick();
		assertEquals("已是最新版本,无需更新！", toast(5000));
		String version = ((TextView) view("emp_more_gengxin_version")).getText().toString();
		// The version label is read from More and must not be empty, since the about screen is
		// compared with it.
		assertTrue(version.length() > 0);
		view("emp_more_about_rl").performClick();
		assertTrue(screen(EmpAboutActivity.class, 3000));
		// The about screen must show the same version text, after its label prefix.
		assertEquals("版本：" + version, ((TextView) view("emp_about_version")).getText().toString());
	}

	@Test
	public void switchAccountCancelledThenLogsOut() throws Exception {
		openMore();
		String cookie = Global.getGlobal().empCookie_;
		view("emp_user_change").performClick();
		assertEquals("您确定要切换账号?", press(false));
		// The half-second pause lets a cancelled dialog settle before checking that the screen and
		// the cookie are unchanged.
		later(500);
		assertTrue(current instanceof EmpMoreActivity);
		assertEquals(cookie, Global.getGlobal().empCookie_);
		view("emp_user_change").performClick();
		assertEquals("您确定要切换账号?", press(true));
		assertTrue(screen(EmpLoginActivity.class, 5000));
		// Confirming leaves an empty session cookie and turns automatic login off, stored as the
		// string false.
		assertEquals("", Global.getGlobal().empCookie_);
		assertEquals("false", Global.getOaSetInfo().isautologin);
	}

	@Test
	public void reloadPolicyFetchesConfig() throws Exception {
		openMore();
		// The count is read first, so the wait only passes on a request made after the reload tap.
		int before = server().received("DOWNLOADCONFIG").size();
		view("emp_more_reloading_rl").performClick();
		assertEquals("您确定要重载策略?", press(true));
		// server() declares a checked exception that cannot leave the lambda, so a failure counts
		// as false.
		assertTrue(until(() -> { try { return server().received("DOWNLOADCONFIG").size() > before; } catch (Exception e) { return false; } }, 5000));
	}

	@Test
	public void unbindDeletesDataAndExits() throws Exception {
		openMore();
		// The apps folder for the current EC code is created first, so its absence afterward shows
		// that unbinding deleted it.
		java.io.File apps = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
				com.welmerex.gaea.client.os.AppConstant.getProjectName(current) + "/apps/" + Global.getOaSetInfo().ec_);
		apps.mkdirs();
		view("emp_more_unbinding_rl").performClick();
		assertEquals("您确定要解绑设备?", press(true));
		// The exit message comes as an alert; by then the folder must be gone.
		assertEquals(current.getString(com.welmerex.gaea.client.R.string.exmobi_message_bombexit), alert(5000));
		assertFalse(apps.exists());
	}
}
