/*
 * Exercises the More screen's password-change and feedback forms against the test server through
 * two helpers. open walks from the workspace to a More entry and asserts the expected screen.
 * changePin fills the three password fields, submits, and returns whichever toast appears. The
 * round-trip test sets bob's password back to bob123 at its end, because other tests still log bob
 * in with it.
 */
package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Change password, feedback: the More screen's two forms. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpChangePinActivityTest {

	/** From the workspace (bob logs in first unless the test is there already) to More, then entry. */
	private static void open(String entry, Class<? extends android.app.Activity> cls, boolean login) throws Exception {
		// A test that is already on the workspace after a manual login passes false, so the app is
		// not started again.
		if (login)
			startApp("bob", "bob123");
		view("emp_more_img").performClick();
		assertTrue(screen(EmpMoreActivity.class, 3000));
		view(entry).performClick();
		assertTrue(screen(cls, 3000));
	}

	private static String changePin(String old, String pin, String check) throws Exception {
		type("emp_changpin_oldpin_edit", old);
		type("emp_changpin_newpin_edit", pin);
		type("emp_changpin_checkpin_edit", check);
		view("emp_changepin_submit").performClick();
		// The result is the toast shown within 5000, so callers compare refusals and success
		// messages the same way.
		return toast(5000);
	}

	@Test
	public void changePasswordThenLoginWithIt() throws Exception {
		open("emp_more_changepin_rl", EmpChangePinActivity.class, true);
		assertEquals("password changed", changePin("bob123", "bob456", "bob456"));
		// Starting with null credentials leaves the app on the login screen, where the new
		// password is typed by hand.
		startApp(null, null);
		type("LoginID", "bob");
		type("PassWord", "bob456");
		view("ex_emp_ok").performClick();
		assertTrue(screen(EmpWorkSpaceActivity.class, 5000));
		open("emp_more_changepin_rl", EmpChangePinActivity.class, false);
		// Restores bob123; without this, later logins as bob with bob123 would be refused.
		changePin("bob456", "bob123", "bob123");
	}

	@Test
	public void passwordRefusals() throws Exception {
		open("emp_more_changepin_rl", EmpChangePinActivity.class, true);
		// Each refusal is checked against its own toast: empty password, then mismatched
		// confirmation, then a wrong old password with valid new ones.
		assertEquals("密码不能为空", changePin("bob123", "", ""));
		assertEquals("两次输入密码不一致", changePin("bob123", "new1", "new2"));
		assertEquals("the old password is wrong", changePin("nope", "new1", "new1"));
	}

	@Test
	public void feedbackSentAndEmptyRefused() throws Exception {
		open("emp_more_comment_rl", EmpProposaReportActivity.class, true);
		view("emp_proposa_submit").performClick();
		assertEquals("反馈意见不能为空", toast(2000));
		type("emp_proposa_comment_input", "more dark mode");
		type("emp_proposa_address_input", "bob@example.com");
		view("emp_proposa_submit").performClick();
		assertEquals("反馈意见上传成功", toast(5000));
		// The first recorded PROPOSALREPORT body must carry the comment, the address and the
		// quoted login name.
		String got = server().received("PROPOSALREPORT").get(0);
		assertTrue(got, got.contains("more dark mode") && got.contains("bob@example.com") && got.contains("\"bob\""));
	}
}
