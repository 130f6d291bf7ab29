/*
 * Starts the client with a pushed app-install extra, accepts the resulting update prompt and lands
 * on that app's detail screen. It then returns to the workspace and confirms its exit prompt. The
 * test expects the workspace to finish and an EXITCLIENT request to reach the server.
 */
package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Exit from the workspace; a pushed app install (its own JVM: the client exits). */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpWorkSpaceExitTest {

	@Test
	public void pushedInstallThenExit() throws Exception {
		android.os.Bundle extras = new android.os.Bundle();
		// The prompt below takes its title Notes from this JSON's title field, and the detail
		// screen's app id notes from appid.
		extras.putString("mobilearkInstallapp", "{\"title\":\"Notes\",\"appid\":\"notes\",\"appversion\":\"1.0.1\",\"pushnotifyid\":7}");
		startApp("alice", "alice123", extras);
		// Kept before the detail screen takes over current, then restored below so the taskbar
		// lookup and click go to the workspace.
		android.app.Activity workspace = current;
		assertEquals("Notes是否更新?", press(true));
		assertTrue(screen(EmpAppDetialActivity.class, 5000));
		assertEquals("notes", EmpAppDetialActivity.currentAppInfo.appid_);
		current.finish();
		current = workspace;
		view("emp_taskbar_goback").performClick();
		assertEquals("您确定要退出吗?", press(true));
		// Both checks poll for up to 5 seconds; a failed server read counts as not yet received.
		assertTrue(until(() -> workspace.isFinishing(), 5000));
		assertTrue(until(() -> { try { return server().received("EXITCLIENT").size() > 0; } catch (Exception e) { return false; } }, 5000));
	}
}
