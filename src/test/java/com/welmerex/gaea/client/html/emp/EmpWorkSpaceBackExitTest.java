/*
 * Drives the logged-in workspace with two Back key presses: the first must bring up the
 * press-again-to-exit toast, and the second must make the client send a LOGOUT request to the
 * server.
 */
package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;

import com.welmerex.gaea.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Exit from the workspace by Back twice (its own JVM: the client exits). */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpWorkSpaceBackExitTest {

	@Test
	public void backTwiceLogsOutThenExits() throws Exception {
		Activity workspace = startApp("alice", "alice123");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		workspace.dispatchKeyEvent(back);
		assertEquals(workspace.getString(R.string.exmobi_desktop_press_exit), toast(1000));
		workspace.dispatchKeyEvent(back);
		// The server log is polled for up to 5 seconds, and an exception while reading it counts
		// as not yet received.
		assertTrue(until(() -> { try { return server().received("LOGOUT").size() > 0; } catch (Exception e) { return false; } }, 5000));
	}
}
