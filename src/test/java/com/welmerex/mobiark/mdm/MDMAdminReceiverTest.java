/*
 * Drives MDMAdminReceiver directly with the device-admin enabled and disabled intents, against a
 * local platform server whose policy forbids the camera. Enabling shows a toast, downloads and
 * installs the config, disables the camera and reports configInstall with result 0. Disabling
 * clears the loaded config and the agent's file and reports mdm_removeconf, so the server ends
 * with exactly two command results in that order.
 */
package com.welmerex.mobiark.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.AppTestRunner;
import com.welmerex.mobiark.mdm.os.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.PlatformServer;

/** The device-admin lifecycle: enabled without a policy fetches and applies it; disabled drops it. */
@RunWith(AppTestRunner.class)
public class MDMAdminReceiverTest {

	@Test
	public void enablingFetchesAndAppliesThePolicyAndDisablingDropsIt() throws Exception {
		PlatformServer server = AppHost.server();
		server.setPolicy("mdm.camera", "0");
		AppHost.mountSdCard();
		Context app = RuntimeEnvironment.getApplication();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, MDMAdminReceiver.class);
		// Makes the receiver an active admin so the camera policy can be set for it.
		shadowOf(dpm).setActiveAdmin(admin);
		MobiDMAgent agent = MobiDMAgent.getMobiDMAgent(app);
		// Commands go to the HTTPS port while the config file is fetched over plain HTTP.
		agent.mobiSetParam("url", "https://127.0.0.1:" + server.httpsPort());
		agent.mobiSetParam("configdownloadurl", "http://127.0.0.1:" + server.httpPort() + "/clientdownload?mdm/config.json");
		MDMAdminReceiver r = new MDMAdminReceiver();
		r.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
		assertEquals("启用了设备管理员策略", AppHost.toast(1000));
		assertTrue(AppHost.until(() -> server.received("COMMANDRESULT").size() == 1, 10000));
		assertTrue(dpm.getCameraDisabled(admin));
		assertTrue(agent.mobiFileExist());

		r.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
		assertNull(Global.config_);
		assertFalse(agent.mobiFileExist());
		// The count reaches 2 only once the removal result gets to the server.
		assertTrue(AppHost.until(() -> server.received("COMMANDRESULT").size() == 2, 10000));
		List<String> results = server.received("COMMANDRESULT");
		assertTrue(results.get(0).matches(".*\"command\":\"configInstall\".*\"result\":\"0\".*"));
		assertTrue(results.get(1).contains("\"command\":\"mdm_removeconf\""));
	}
}
