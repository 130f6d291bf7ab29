package com.welmerex.mobiark.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.PlatformServer;

/** Device management on login (issue 13): the policy is fetched, applied and reported; the password page. */
@RunWith(AppTestRunner.class)
public class MobiDMAgentTest {

	@Test
	public void loginWithMdmFetchesAndAppliesThePolicyAndAsksForAScreenPassword() throws Exception {
		PlatformServer server = AppHost.server();
		server.setPolicy("mdmstatus", "1");
		server.setPolicy("mdm.camera", "0");
		Context app = RuntimeEnvironment.getApplication();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, MDMAdminReceiver.class);
		shadowOf(dpm).setActiveAdmin(admin);
		AppHost.startApp("alice", "alice123");
		assertTrue(AppHost.until(() -> server.received("COMMANDRESULT").size() > 0, 10000));
		assertEquals(1, server.received("DOWNLOADCONFIG").size());
		assertTrue(server.received("COMMANDRESULT").get(0).matches(".*\"command\":\"configInstall\".*\"result\":\"0\".*"));
		assertTrue(dpm.getCameraDisabled(admin));
		assertEquals(4, dpm.getPasswordMinimumLength(admin));

		// 2.5 s on, the workspace asks for a screen password that keeps the policy (4 digits)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(AppHost.screen(PassWordEnterActivity.class, 10000));
		AppHost.type("mdm_password_edit", "12");
		AppHost.view("mdm_password_ok").performClick();
		assertEquals("密码长度不正确", AppHost.toast(2000));
		AppHost.type("mdm_password_edit", "12ab");
		AppHost.view("mdm_password_ok").performClick();
		assertEquals("密码必须是数字", AppHost.toast(2000));
		assertTrue(!AppHost.current.isFinishing());
		AppHost.type("mdm_password_edit", "1234");
		AppHost.view("mdm_password_ok").performClick();
		assertEquals("密码设置成功", AppHost.toast(2000));
		assertTrue(AppHost.current.isFinishing());
	}
}
