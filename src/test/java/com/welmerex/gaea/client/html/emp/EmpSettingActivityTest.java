/*
 * Tests the settings screen against the test server. It covers the stored server address and ports
 * after startup, the test-network button, validation and saving of server settings, and advanced
 * settings reached from More. openSettings starts the app to the login screen and opens settings
 * from there. closedPort supplies a port with nothing listening, so connection failures can be
 * produced on demand. Leaving with goback keeps the stored values, while gohome checks the typed
 * ones with the server and saves them.
 */
package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.SettingActivity.PushNotiManner;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

/** Server settings, test network, advanced settings: the setting screen. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpSettingActivityTest {

	/** Starts the app to its login screen and opens the server settings from there. */
	private static void openSettings() throws Exception {
		startApp(null, null);
		view("emp_login_tosetting_img").performClick();
		assertTrue(screen(EmpSettingActivity.class, 3000));
	}

	private static final String CONNECT_FAIL = "连接服务器失败";

	/**
	 * Binding to port 0 lets the system choose a free port; try-with-resources closes the socket,
	 * so nothing listens on the returned port right after the call.
	 */
	private static int closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void serverSettingsCheckedThenLogin() throws Exception {
		startApp(null, null);
		assertTrue(current instanceof EmpLoginActivity);
		OaSetInfo set = Global.getOaSetInfo();
		// Startup must point the client at the local test server: loopback address, its HTTP and
		// HTTPS ports, and the wmxdemo code.
		assertEquals("127.0.0.1", set.mngIp_);
		assertEquals(server().httpsPort(), set.mngSslPort_);
		assertEquals("wmxdemo", set.ec_);
		assertEquals(server().httpPort(), set.mngPort_);
	}

	@Test
	public void testNetworkThenLeaveUnsaved() throws Exception {
		openSettings();
		view("emp_more_down").performClick();
		assertEquals("网络连接成功", toast(5000));
		type("emp_setting_ec_num_input", "nosuchec");
		view("emp_more_down").performClick();
		// An unknown code reaches the server, and its message follows the failure text after a
		// comma.
		assertEquals("网络连接失败,unknown enterprise code", toast(5000));
		type("emp_setting_port_input", "" + closedPort());
		view("emp_more_down").performClick();
		assertEquals(CONNECT_FAIL, toast(5000));
		view("emp_taskbar_goback").performClick();
		// goback finishes the screen; the stored code and SSL port show that the typed values were
		// not saved.
		assertTrue(current.isFinishing());
		assertEquals("wmxdemo", Global.getOaSetInfo().ec_);
		assertEquals(server().httpsPort(), Global.getOaSetInfo().mngSslPort_);
	}

	@Test
	public void settingRules() throws Exception {
		openSettings();
		// An empty EC code is refused with the same resource message by both the save and the test
		// buttons.
		type("emp_setting_ec_num_input", "");
		view("emp_taskbar_gohome").performClick();
		assertEquals(current.getString(R.string.res_msg_input_isnull), toast(1000));
		view("emp_more_down").performClick();
		assertEquals(current.getString(R.string.res_msg_input_isnull), toast(1000));
		// an unknown EC code is refused by the server, the page stays
		type("emp_setting_ec_num_input", "nosuchec");
		view("emp_taskbar_gohome").performClick();
		assertEquals("unknown enterprise code", alert(5000));
		// The server's refusal arrives as an alert, and the screen stays open rather than
		// finishing.
		assertTrue(current instanceof EmpSettingActivity && !current.isFinishing());
		// no server there
		type("emp_setting_ec_num_input", "wmxdemo");
		type("emp_setting_port_input", "" + closedPort());
		view("emp_taskbar_gohome").performClick();
		assertEquals(CONNECT_FAIL, toast(5000));
		// Typing the real HTTPS port back lets the save through to the login screen.
		type("emp_setting_port_input", "" + server().httpsPort());
		view("emp_taskbar_gohome").performClick();
		assertTrue(screen(EmpLoginActivity.class, 5000));
	}

	@Test
	public void advancedSettingsSaved() throws Exception {
		startApp("alice", "alice123");
		view("emp_more_img").performClick();
		assertTrue(screen(EmpMoreActivity.class, 3000));
		view("emp_advance_setting_rl").performClick();
		assertTrue(screen(EmpSettingActivity.class, 3000));
		view("setting_advance_download_num").performClick();
		// clickOnItem picks a dialog entry by position: item 1 must yield a maxDownloadNum of 2,
		// and item 2 a cache threshold shown as 30 and saved as 30天.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		view("setting_advance_cache_threshold").performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("30", ((TextView) view("setting_advance_cache_threshold_text")).getText().toString());
		// The push flag is read before the toggle so the saved value can be checked as its
		// opposite, whatever it started as.
		boolean push = Global.getOaSetInfo().isUsePush;
		view("setting_advance_push_image").performClick();
		assertEquals(current.getString(R.string.exmobi_res_msg_restartclient), toast(1000));
		view("setting_push_manner_mute_image").performClick();
		assertEquals(current.getString(R.string.exmobi_setting_push_noti_mute), toast(1000));
		// gohome finishes the screen, and the values are then read back from OaSetInfo.
		view("emp_taskbar_gohome").performClick();
		assertTrue(current.isFinishing());
		OaSetInfo set = Global.getOaSetInfo();
		assertEquals(2, set.maxDownloadNum);
		assertEquals("30天", set.saveCacheDays_);
		assertEquals(!push, set.isUsePush);
		assertEquals(PushNotiManner.Mute, set.pushManner);
	}
}
