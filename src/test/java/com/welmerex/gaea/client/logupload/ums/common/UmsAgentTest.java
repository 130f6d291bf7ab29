/*
 * Writes an error log into the client's data folder and logs in so the workspace opens. It then
 * lets delayed main-thread work run and waits until the server has received the log's text and the
 * file is gone.
 */
package com.welmerex.gaea.client.logupload.ums.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.AppTestRunner;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.PlatformServer;

/** Log upload: the workspace sends the client's error log (ERRORLOGUPLOAD) and deletes it once received. */
@RunWith(AppTestRunner.class)
public class UmsAgentTest {

	@Test
	public void workspaceUploadsTheErrorLogAndDeletesIt() throws Exception {
		PlatformServer server = AppHost.server();
		AppHost.startApp(null, null);
		// The log lives under the system data path with the name prefix emperrorlog_, and its
		// parent folder may not exist yet.
		File log = new File(Utils.getSysFilePath("data", "emperrorlog_"));
		log.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(log)) {
			out.write("NullPointerException at EmpFileBoxActivity".getBytes("UTF-8"));
		}
		AppHost.type("LoginID", "alice");
		AppHost.type("PassWord", "alice123");
		AppHost.view("ex_emp_ok").performClick();
		assertTrue(AppHost.until(() -> AppHost.current.getClass().getSimpleName().equals("EmpWorkSpaceActivity"), 10000));
		// Advances the main looper by 3 seconds so that work posted with a delay gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The upload and the deletion are polled together, for up to 10 seconds.
		assertTrue(AppHost.until(() -> server.received("ERRORLOGUPLOAD").stream()
				.anyMatch(b -> b.contains("NullPointerException at EmpFileBoxActivity")) && !log.exists(), 10000));
	}
}
