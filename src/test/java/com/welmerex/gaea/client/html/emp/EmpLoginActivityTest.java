/*
 * Logs in through the login screen against the test server. A wrong password gives an alert and
 * stays on login, and the right one reaches the workspace with a JSESSIONID cookie. An empty
 * password and a disabled account are both refused. With both remember boxes ticked, a restart
 * goes straight to the workspace. login only types the two fields and taps the button, so each
 * caller asserts the outcome.
 */
package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.widget.CheckBox;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.os.Global;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Login: the login screen against the replacement server. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpLoginActivityTest {

	private static void login(String user, String password) {
		type("LoginID", user);
		type("PassWord", password);
		view("ex_emp_ok").performClick();
	}

	@Test
	public void wrongPasswordRefusedRightOneGivesSession() throws Exception {
		startApp(null, null);
		login("alice", "nope");
		assertEquals("wrong login name or password", alert(5000));
		assertTrue(current instanceof EmpLoginActivity);
		login("alice", "alice123");
		assertTrue(screen(EmpWorkSpaceActivity.class, 5000));
		assertTrue(Global.getGlobal().empCookie_.startsWith("JSESSIONID="));
	}

	@Test
	public void refusalsAndRememberedLogin() throws Exception {
		startApp(null, null);
		login("alice", "");
		// The empty-password refusal is compared with the app's own string resource, not a
		// literal.
		assertEquals(current.getString(R.string.res_msg_user_empty), toast(2000));
		login("carol", "carol123");
		assertEquals("this account is disabled", alert(5000));
		assertTrue(current instanceof EmpLoginActivity);
		// remember the user and log in automatically next time
		CheckBox user = view("ex_savepassword"), auto = view("ex_autologin");
		// performClick toggles the box, so each one is clicked only when unchecked, leaving both
		// checked whatever state was saved.
		if (!user.isChecked())
			user.performClick();
		if (!auto.isChecked())
			auto.performClick();
		login("alice", "alice123");
		assertTrue(screen(EmpWorkSpaceActivity.class, 5000));
		startApp(null, null);
		// After the restart no credentials are typed; reaching the workspace within 5000 proves
		// the automatic login.
		later(500);
		assertTrue(screen(EmpWorkSpaceActivity.class, 5000));
	}
}
