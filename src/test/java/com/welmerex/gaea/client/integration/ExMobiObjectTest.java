package com.welmerex.gaea.client.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.AppTestRunner;
import com.welmerex.gaea.client.integration.info.ApplicationInfo;
import com.welmerex.gaea.client.integration.info.RegisterInfo;
import com.welmerex.gaea.client.integration.info.SettingInfo;
import com.welmerex.gaea.client.integration.info.SyncGetAppsListener;
import com.welmerex.gaea.client.integration.info.SyncRemoveAppListener;
import com.welmerex.gaea.client.integration.info.SyncSetupAppListener;
import com.welmerex.gaea.client.os.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import server.PlatformServer;

/** The integration API as a host app's activity uses it: settings, registration, the server's apps, install and removal. */
@RunWith(AppTestRunner.class)
public class ExMobiObjectTest {

	@Test
	public void hostAppSetsServerRegistersListsInstallsAndRemovesApps() throws Exception {
		PlatformServer server = AppHost.server();
		AppHost.mountSdCard();
		ExMobiObject ex = ExMobiObject.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		assertTrue(AppHost.until(() -> Global.is_ready_, 5000));
		SettingInfo s = ex.getSetting();
		s.ip = "127.0.0.1";
		s.port = server.httpPort();
		s.sslport = server.httpsPort();
		ex.setSetting(s);
		assertEquals(server.httpPort(), ex.getSetting().port);
		RegisterInfo reg = new RegisterInfo();
		reg.username = "alice";
		reg.phone = "13800000001";
		reg.ec = "wmxdemo";
		ex.setRegister(reg);
		assertTrue(AppHost.until(() -> server.received("USERREGISTER").contains("alice|13800000001"), 10000));
		assertEquals("wmxdemo", ex.getRegister().ec);

		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		SyncGetAppsListener got = new SyncGetAppsListener() {
			public void finishCallBack(ArrayList<ApplicationInfo> list) {
				apps.addAll(list);
			}
		};
		ex.startSyncGetApps(got);
		assertTrue(AppHost.until(() -> got.status != 0, 10000));
		assertEquals(200, got.status);
		assertTrue(apps.stream().anyMatch(a -> "news".equals(a.appId) && "unsetup".equals(a.status)));

		int[] done = { -1, -1 };
		ex.startSyncSetupApp(new SyncSetupAppListener() {
			public void finishCallBack() {
				done[0] = status;
			}
		}, "news");
		assertTrue(AppHost.until(() -> done[0] >= 0, 10000));
		assertEquals(CALLBACK_STATUS.SUCCESS.ordinal(), done[0]);
		assertTrue(ex.getApplicationInfos().stream().anyMatch(a -> "news".equals(a.appId)));

		ex.startSyncRemoveApp(new SyncRemoveAppListener() {
			public void finishCallBack() {
				done[1] = status;
			}
		}, "news");
		assertTrue(AppHost.until(() -> done[1] >= 0, 10000));
		assertEquals(CALLBACK_STATUS.SUCCESS.ordinal(), done[1]);
		assertTrue(ex.getApplicationInfos().stream().noneMatch(a -> "news".equals(a.appId)));
	}

	@Test
	public void installOfAnUnknownAppIsReportedFailed() throws Exception {
		PlatformServer server = AppHost.server();
		AppHost.mountSdCard();
		ExMobiObject ex = ExMobiObject.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		assertTrue(AppHost.until(() -> Global.is_ready_, 5000));
		SettingInfo s = ex.getSetting();
		s.ip = "127.0.0.1";
		s.port = server.httpPort();
		ex.setSetting(s);
		int[] done = { -1 };
		ex.startSyncSetupApp(new SyncSetupAppListener() {
			public void finishCallBack() {
				done[0] = status;
			}
		}, "nosuchapp");
		assertTrue(AppHost.until(() -> done[0] >= 0, 10000));
		assertEquals(CALLBACK_STATUS.FAILURE.ordinal(), done[0]);
	}
}
