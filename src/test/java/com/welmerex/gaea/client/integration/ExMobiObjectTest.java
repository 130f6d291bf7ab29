/*
 * Drives ExMobiObject as a host activity would, against the local platform server. hostApp binds
 * it to a fresh activity, sets the EMP flag, waits for the client to be ready and points its
 * settings at a server. serverApps, install and the remove listener then turn the asynchronous
 * callbacks into values the tests can assert on. The tests cover registration, listing, install
 * and removal, a failed install, the version, the workbench, switching servers and opening the
 * workbench while the start screen is still working.
 */
package com.welmerex.gaea.client.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.AppTestRunner;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.integration.info.ApplicationInfo;
import com.welmerex.gaea.client.integration.info.RegisterInfo;
import com.welmerex.gaea.client.integration.info.SettingInfo;
import com.welmerex.gaea.client.integration.info.SyncGetAppsListener;
import com.welmerex.gaea.client.integration.info.SyncRemoveAppListener;
import com.welmerex.gaea.client.integration.info.SyncSetupAppListener;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import server.PlatformServer;

/** The integration API as a host app's activity uses it: settings, registration, the server's apps, install and removal. */
@RunWith(AppTestRunner.class)
public class ExMobiObjectTest {

	/**
	 * The API as a host app's activity uses it, set to server; emp false: the client built without
	 * EMP (key.isemp=false).
	 */
	private static ExMobiObject hostApp(PlatformServer server, boolean emp) throws Exception {
		AppHost.mountSdCard();
		// getInstance receives an activity that has been built through setup, so the object works
		// against a live activity.
		ExMobiObject ex = ExMobiObject.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		Global.isEMP = emp;
		// Settings are read only after Global.is_ready_ turns true, with a wait of up to 5
		// seconds.
		assertTrue(AppHost.until(() -> Global.is_ready_, 5000));
		// The setting object is fetched, changed and handed back, so only the address and the two
		// ports differ from what the client loaded.
		SettingInfo s = ex.getSetting();
		s.ip = "127.0.0.1";
		s.port = server.httpPort();
		s.sslport = server.httpsPort();
		ex.setSetting(s);
		return ex;
	}

	/** The server's apps as startSyncGetApps hands them over, with status 200. */
	private static List<ApplicationInfo> serverApps(ExMobiObject ex) throws Exception {
		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		SyncGetAppsListener got = new SyncGetAppsListener() {
			public void finishCallBack(ArrayList<ApplicationInfo> list) {
				// The list is copied before done is set, so the caller never reads it half filled.
				apps.addAll(list);
				done.set(true);
			}
		};
		ex.startSyncGetApps(got);
		// the listener's status is set before its list is handed over, maybe on another thread
		assertTrue(AppHost.until(done::get, 10000));
		// The status can be read here because of the order described in the comment above.
		assertEquals(200, got.status);
		return apps;
	}

	/** Installs the server's app appId through the API; the status it reports. */
	private static int install(ExMobiObject ex, String appId) throws Exception {
		// -1 means no callback yet. Any status from 0 up ends the wait, so a failure status is
		// returned rather than waited out.
		int[] done = { -1 };
		ex.startSyncSetupApp(new SyncSetupAppListener() {
			public void finishCallBack() {
				// status is the listener's own field, read at the moment the callback runs.
				done[0] = status;
			}
		}, appId);
		assertTrue(AppHost.until(() -> done[0] >= 0, 10000));
		return done[0];
	}

	@Test
	public void hostAppSetsServerRegistersListsInstallsAndRemovesApps() throws Exception {
		PlatformServer server = AppHost.server();
		ExMobiObject ex = hostApp(server, true);
		assertEquals(server.httpPort(), ex.getSetting().port);
		RegisterInfo reg = new RegisterInfo();
		reg.username = "alice";
		reg.phone = "13800000001";
		reg.ec = "wmxdemo";
		ex.setRegister(reg);
		// The USERREGISTER request must carry the user name and phone joined by '|'.
		assertTrue(AppHost.until(() -> server.received("USERREGISTER").contains("alice|13800000001"), 10000));
		assertEquals("wmxdemo", ex.getRegister().ec);

		// Before the install, news is listed with status unsetup.
		assertTrue(serverApps(ex).stream().anyMatch(a -> "news".equals(a.appId) && "unsetup".equals(a.status)));

		// Statuses are ints, so they are compared with the ordinal of CALLBACK_STATUS.SUCCESS.
		assertEquals(CALLBACK_STATUS.SUCCESS.ordinal(), install(ex, "news"));
		assertTrue(ex.getApplicationInfos().stream().anyMatch(a -> "news".equals(a.appId)));

		int[] done = { -1 };
		ex.startSyncRemoveApp(new SyncRemoveAppListener() {
			public void finishCallBack() {
				done[0] = status;
			}
		}, "news");
		assertTrue(AppHost.until(() -> done[0] >= 0, 10000));
		assertEquals(CALLBACK_STATUS.SUCCESS.ordinal(), done[0]);
		// After removal, the client no longer lists news among its installed apps.
		assertTrue(ex.getApplicationInfos().stream().noneMatch(a -> "news".equals(a.appId)));
	}

	@Test
	public void installOfAnAppTheServerLacksTellsTheHostApp() throws Exception {
		// The empty callback ignores the status; only the alert shown for the failed install is
		// checked.
		hostApp(AppHost.server(), true).startSyncSetupApp(new SyncSetupAppListener() {
			public void finishCallBack() {
			}
		}, "nosuchapp");
		// the connect-failure alert, beside the server's own notice at the start
		assertTrue(AppHost.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertCustomDialog
				&& ResMng.getResString("EXMOBI_RES_MSG_CONNECTFAIL").equals(((AlertCustomDialog) d).msg_)), 15000));
	}

	@Test
	public void versionIsTheClientsOwn() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// getVersion must match the versionName in the package manager's record for this package.
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				hostApp(AppHost.server(), false).getVersion());
	}

	@Test
	public void workbenchShowsAnAppInstalledThroughTheApi() throws Exception {
		ExMobiObject ex = hostApp(AppHost.server(), false);
		assertEquals(CALLBACK_STATUS.SUCCESS.ordinal(), install(ex, "notes"));
		ex.startWorkbenchView();
		assertTrue(AppHost.screen(DeskTopActivity.class, 5000));
		// Each grid item is an AppDataInfo, and one of them must be notes.
		android.widget.GridView grid = AppHost.view("BtnPage");
		assertTrue(java.util.stream.IntStream.range(0, grid.getCount())
				.anyMatch(i -> "notes".equals(((AppDataInfo) grid.getItemAtPosition(i)).appid_)));
	}

	@Test
	public void anotherServerListsItsOwnApps() throws Exception {
		ExMobiObject ex = hostApp(AppHost.server(), false);
		// the client asks the server about itself before its first page-engine request
		serverApps(ex);
		// a second server, the same data without its app news
		Path from = new File("stubs/server-data").toPath(), to = Files.createTempDirectory("server");
		// Files.walk visits each directory before its contents, so every parent exists by the time
		// a file inside it is copied; everything under apps/news is skipped.
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator)
			if (!from.relativize(p).startsWith("apps/news"))
				Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		PlatformServer other = PlatformServer.start(0, 0, to.toFile());
		// The returned object is dropped. The listing below goes through ex, so it depends on this
		// call's settings change reaching ex.
		hostApp(other, false);
		List<ApplicationInfo> apps = serverApps(ex);
		// The server is stopped before the assertions, so a failing check does not leave it
		// running.
		other.stop();
		assertTrue(apps.stream().anyMatch(a -> "notes".equals(a.appId)));
		assertTrue(apps.stream().noneMatch(a -> "news".equals(a.appId)));
	}

	@Test
	public void workbenchOpenedWhileTheClientStartsLeavesTheStartWhole() throws Exception {
		ExMobiObject ex = hostApp(AppHost.server(), false);
		ex.startMainView();
		ex.startWorkbenchView();
		// the system creates the start, then the workbench over it, before the start's work is done
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent desk = app.getNextStartedActivity();
		// The second intent's activity is only created, so it is neither started nor resumed.
		Robolectric.buildActivity(WelcomActivity.class, app.getNextStartedActivity()).create();
		Global.isEMP = false;
		// first is the workbench launched from the kept intent; the wait below passes only when a
		// different DeskTopActivity becomes current.
		Activity first = AppHost.launch(desk);
		// the start goes on to its own desktop
		assertTrue(AppHost.until(() -> AppHost.current != first && AppHost.current instanceof DeskTopActivity, 10000));
	}
}
