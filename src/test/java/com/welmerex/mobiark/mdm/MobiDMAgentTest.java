/*
 * Logs in with MDM enabled and follows the whole chain. The policy is downloaded once, installed
 * and reported, the camera is disabled and a 4-character minimum password is set. The heartbeat
 * service reports a status left in the database and deletes it, and a fired heartbeat alarm
 * reports a newer one. About 2.5 s later the password screen checks length and digits. State is
 * shared through the MDM database, the shadow alarm manager and the server's recorded requests.
 */
package com.welmerex.mobiark.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.AppTestRunner;
import com.welmerex.mobiark.mdm.database.MDMDbManager;
import com.welmerex.mobiark.mdm.model.HandsetStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;

import server.PlatformServer;

/**
 * Device management on login (issues 13, 21): the policy is fetched, applied and reported; its
 * heartbeat reports the kept statuses, again on each alarm; the password page.
 */
@RunWith(AppTestRunner.class)
public class MobiDMAgentTest {

	@Test
	public void loginWithMdmFetchesAndAppliesThePolicyStartsItsHeartbeatAndAsksForAScreenPassword() throws Exception {
		PlatformServer server = AppHost.server();
		// mdmstatus 1 turns device management on for this login; mdm.camera 0 is the rule checked
		// below.
		server.setPolicy("mdmstatus", "1");
		server.setPolicy("mdm.camera", "0");
		Context app = RuntimeEnvironment.getApplication();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, MDMAdminReceiver.class);
		shadowOf(dpm).setActiveAdmin(admin);
		// a status MDMReceiver could not send before
		HandsetStatus kept = new HandsetStatus();
		kept.hardware = "bluetooth";
		kept.status = "1";
		kept.time = "2026-01-02 03:04:05:006";
		ArrayList<HandsetStatus> list = new ArrayList<HandsetStatus>();
		list.add(kept);
		MDMDbManager db = MDMDbManager.getInstance(app);
		// Seeded before login so the first heartbeat has something to send.
		db.saveStatus(list, null);
		AppHost.startApp("alice", "alice123");
		assertTrue(AppHost.until(() -> server.received("COMMANDRESULT").size() > 0, 10000));
		assertEquals(1, server.received("DOWNLOADCONFIG").size());
		assertTrue(server.received("COMMANDRESULT").get(0).matches(".*\"command\":\"configInstall\".*\"result\":\"0\".*"));
		assertTrue(dpm.getCameraDisabled(admin));
		assertEquals(4, dpm.getPasswordMinimumLength(admin));
		// the policy's heartbeat service runs, reports the kept status and drops it
		assertTrue(AppHost.untilServices(() -> server.received("REPORTSTATUS").size() > 0 && db.queryAllHandsetStatus().isEmpty(), 10000));
		assertTrue(server.received("REPORTSTATUS").get(0).contains("\"hardware\":\"bluetooth\""));
		// its alarm starts it again, and it reports what was kept since
		kept.hardware = "camera";
		db.saveStatus(list, null);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Fires only the alarms whose pending intent targets MDMService, leaving other scheduled
		// alarms alone.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (new ComponentName(app, MDMService.class).equals(shadowOf(a.operation).getSavedIntent().getComponent()))
				a.operation.send();
		assertTrue(AppHost.untilServices(() -> server.received("REPORTSTATUS").size() > 1, 10000));
		assertTrue(server.received("REPORTSTATUS").get(1).contains("\"hardware\":\"camera\""));

		// 2.5 s on, the workspace asks for a screen password that keeps the policy (4 digits)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(AppHost.screen(PassWordEnterActivity.class, 10000));
		// Two digits fail the length check set by the policy.
		AppHost.type("mdm_password_edit", "12");
		AppHost.view("mdm_password_ok").performClick();
		assertEquals("密码长度不正确", AppHost.toast(2000));
		// Four characters pass the length check but fail the digits-only rule, and the screen
		// stays open.
		AppHost.type("mdm_password_edit", "12ab");
		AppHost.view("mdm_password_ok").performClick();
		assertEquals("密码必须是数字", AppHost.toast(2000));
		assertTrue(!AppHost.current.isFinishing());
		// Four digits are accepted and the screen finishes.
		AppHost.type("mdm_password_edit", "1234");
		AppHost.view("mdm_password_ok").performClick();
		assertEquals("密码设置成功", AppHost.toast(2000));
		assertTrue(AppHost.current.isFinishing());
	}
}
