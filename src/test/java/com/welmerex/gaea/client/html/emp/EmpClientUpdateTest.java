package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;


import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A newer client offered at login (declined; or forced), the More screen's update check: the package
 * arrives and the client leaves to install it (so this class has its own JVM).
 */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpClientUpdateTest {

	@Test
	public void newerClientOfferedThenFetchedFromMore() throws Exception {
		server().setPolicy("client.version", "99.0");
		server().setPolicy("client.updateurl", "images/welcome.png");
		startApp("alice", "alice123");
		assertTrue(current instanceof EmpWorkSpaceActivity);
		assertEquals("有新版本,请更新", press(false));
		later(1000);
		assertEquals(0, server().received("EXITCLIENT").size());
		view("emp_more_img").performClick();
		assertTrue(screen(EmpMoreActivity.class, 3000));
		view("emp_advance_setting_check_updata_rl").performClick();
		assertEquals("有新版本,请更新", press(true));
		// the package arrives, then the client exits (telling the server) to install it
		assertTrue(until(() -> { try { return server().received("EXITCLIENT").size() > 0; } catch (Exception e) { return false; } }, 8000));
	}

	@Test
	public void forcedClientUpdateNoticeAtLogin() throws Exception {
		server().setPolicy("client.version", "99.0");
		server().setPolicy("client.updateurl", "images/welcome.png");
		server().setPolicy("client.forced", "1");
		try {
			startApp("alice", "alice123");
			assertEquals("强制更新,有新版本,请更新", alert(5000));
		} finally {
			server().setPolicy("client.forced", "0");
		}
	}
}
