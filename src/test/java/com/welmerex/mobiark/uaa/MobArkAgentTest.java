/*
 * Checks MobArkAgent's record file. A screen visit and the settingconfirm event are written there
 * while no report URL is set, uploaded to uaaup once login sets one, and removed from the file
 * after the upload. An upload to a path the server lacks leaves the records in place.
 */
package com.welmerex.mobiark.uaa;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.AppTestRunner;
import com.welmerex.mobiark.uaa.util.UaaConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.PlatformServer;

/** Usage analytics: screen visits and events kept, uploaded to /uaaup at login, then cleared. */
@RunWith(AppTestRunner.class)
public class MobArkAgentTest {

	@Test
	public void visitsAndEventsAreKeptUntilLoginThenUploadedAndCleared() throws Exception {
		PlatformServer server = AppHost.server();
		AppHost.startApp(null, null);
		// at the login screen the user leaves and comes back (the host pauses no screen itself)
		Activity login = AppHost.current;
		// Pausing and resuming by hand records the visit.
		new Instrumentation().callActivityOnPause(login);
		new Instrumentation().callActivityOnResume(login);
		File store = store();
		// A visit record is recognised by the activity's class name followed by the sessionid key.
		String visit = "\"activity\":\"" + login.getClass().getName() + "\",\"sessionid\"";
		assertTrue(AppHost.until(() -> text(store).contains(visit) && text(store).contains("\"eventid\":\"settingconfirm\""), 5000));
		// no report URL yet: nothing is sent
		assertTrue(server.received("uaaup").isEmpty());

		AppHost.type("LoginID", "alice");
		AppHost.type("PassWord", "alice123");
		AppHost.view("ex_emp_ok").performClick();
		assertTrue(AppHost.until(() -> server.received("uaaup").stream()
				.anyMatch(b -> b.contains(visit) && b.contains("settingconfirm"))
				&& !text(store).contains(visit) && !text(store).contains("settingconfirm"), 10000));
	}

	@Test
	public void failedUploadKeepsTheRecords() throws Exception {
		PlatformServer server = AppHost.server();
		Context app = RuntimeEnvironment.getApplication();
		// A path the server does not serve, so the upload fails.
		MobArkAgent.setReportUrl("http://127.0.0.1:" + server.httpPort() + "/nothere");
		MobArkAgent.onEvent(app, "filedownload");
		File store = store();
		assertTrue(AppHost.until(() -> text(store).contains("filedownload"), 5000));
		// After onError and a 1.5 s wait, the file still holds the event and also a clientinfo
		// record.
		MobArkAgent.onError(app);
		AppHost.until(() -> false, 1500);
		assertTrue(text(store).contains("filedownload") && text(store).contains("clientinfo"));
	}

	private static File store() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), UaaConstants.RECORD_FILE);
	}

	private static String text(File f) {
		try {
			// A missing or unreadable file reads as empty, so the polling conditions never throw.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
		} catch (Exception e) {
			return "";
		}
	}
}
