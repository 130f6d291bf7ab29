/*
 * Drives the device registration screen in three modes: the default page, the known-user and
 * new-user pages, and binding. Each test launches the screen after startApp, with or without a
 * registertype extra, and checks what the test server recorded for each request kind. next types a
 * login id on the default page and waits until the current intent carries the mode the server's
 * answer selects: register_hasuser for a known user, register_nouser for an unknown one. last
 * returns the newest recorded body of a kind, or an empty string when none arrived, so a missing
 * request fails the contains check instead of throwing.
 */
package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Device registration: the register screen in its modes, opened as the app opens it after
 * CHECKFIRST (no extra: registerflag 2; register_bangding: registerflag 1).
 */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpRegisterActivityTest {

	/**
	 * startApp with null credentials brings the app up first; a null type leaves the extra out,
	 * which opens the default page.
	 */
	private static void openRegister(String type) throws Exception {
		startApp(null, null);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), EmpRegisterActivity.class);
		if (type != null)
			it.putExtra("registertype", type);
		launch(it);
	}

	/** The default page: login id, then "下一步" asks the server whether the user exists. */
	private static void next(String loginId, String mode) throws Exception {
		openRegister(null);
		type("LoginID", loginId);
		view("ex_emp_ok").performClick();
		// The wait reads registertype from current's intent, so it passes only once the screen
		// shown carries the expected mode.
		assertTrue(until(() -> mode.equals(current.getIntent().getStringExtra("registertype")), 5000));
	}

	private static String last(String kind) throws Exception {
		List<String> l = server().received(kind);
		return l.isEmpty() ? "" : l.get(l.size() - 1);
	}

	@Test
	public void knownUserRegistersWithPassword() throws Exception {
		next("bob", "register_hasuser");
		type("PassWord", "bob123");
		view("ex_emp_ok2").performClick();
		assertTrue(screen(EmpLoginActivity.class, 5000));
		assertTrue(last("REGISTERCHECKPASSWD").contains("\"loginname\":\"bob\""));
		// After registering, the login screen is prefilled with the registered id.
		assertEquals("bob", ((EditText) view("LoginID")).getText().toString());
	}

	@Test
	public void newUserRegistersThenLogsIn() throws Exception {
		next("dave", "register_nouser");
		type("nouserPassWord", "dave123");
		type("nouserPassWord1", "dave123");
		type("nouserPassWord2", "dave@example.com");
		type("nouserPassWord3", "Dave");
		type("nouserPassWord4", "13800000004");
		view("ex_emp_ok1").performClick();
		assertTrue(screen(EmpLoginActivity.class, 5000));
		// The newest REGISTERUSER body must carry the email typed into the third field.
		assertTrue(last("REGISTERUSER").contains("\"email\":\"dave@example.com\""));
		type("PassWord", "dave123");
		view("ex_emp_ok").performClick();
		// The new account must then log in with the password chosen at registration.
		assertTrue(screen(EmpWorkSpaceActivity.class, 5000));
	}

	@Test
	public void deviceBindsToUser() throws Exception {
		openRegister("register_bangding");
		type("LoginID_bangding", "alice");
		type("PassWord_bangding", "alice123");
		view("ex_emp_ok3").performClick();
		assertTrue(screen(EmpLoginActivity.class, 5000));
		assertTrue(last("REGISTERDEVICE").contains("\"loginname\":\"alice\""));
	}

	@Test
	public void registerRules() throws Exception {
		openRegister(null);
		// With no id typed, next is refused with a toast within 1000.
		view("ex_emp_ok").performClick();
		assertEquals("账号不能为空", toast(1000));
		next("bob", "register_hasuser");
		view("ex_emp_ok2").performClick();
		assertEquals("密码不能为空", toast(1000));
		next("erin", "register_nouser");
		type("nouserPassWord", "erin1");
		type("nouserPassWord1", "erin2");
		view("ex_emp_ok1").performClick();
		assertEquals("两次输入的密码有误", toast(1000));
		type("nouserPassWord1", "erin1");
		type("nouserPassWord2", "erin");
		view("ex_emp_ok1").performClick();
		assertEquals("邮件地址格式有误", toast(1000));
		// The email is cleared so the next refusal can only come from the malformed phone number.
		type("nouserPassWord2", "");
		type("nouserPassWord4", "12ab");
		view("ex_emp_ok1").performClick();
		assertEquals("手机号码格式有误", toast(1000));
		openRegister("register_bangding");
		type("LoginID_bangding", "alice");
		view("ex_emp_ok3").performClick();
		// Binding needs both fields; the id alone is refused before the wrong-password and
		// disabled-account cases below.
		assertEquals("账号或密码不能为空", toast(1000));
		type("PassWord_bangding", "wrong");
		view("ex_emp_ok3").performClick();
		assertEquals("wrong login name or password", alert(5000));
		type("LoginID_bangding", "carol");
		type("PassWord_bangding", "carol123");
		view("ex_emp_ok3").performClick();
		assertEquals("this account is disabled", alert(5000));
	}
}
