/*
 * Registers a receiver for the SSO connect action, starts the client and sets a sub-app id in
 * Global. It then submits the login form twice, first with a wrong password and then the right
 * one. Each attempt must produce one broadcast, and resultcode, resultmessage, username and token
 * arrive base64-encoded, so they are decoded before comparing.
 */
package com.welmerex.gaea.client.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.AppTestRunner;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** SSO for sub-apps: a login started for a sub-app tells it the outcome (token, or the refusal). */
@RunWith(AppTestRunner.class)
public class SsoLoginBroadcastTest {

	@Test
	public void subAppIsToldOfRefusedAndSuccessfulLogin() throws Exception {
		List<Intent> got = new ArrayList<Intent>();
		// Registered on the application before startApp so no broadcast can be missed; got keeps
		// every intent in arrival order.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				got.add(i);
			}
		}, new IntentFilter("com.welmerex.sdk.sso.connect"));
		AppHost.startApp(null, null);
		Global.empsubappid_ = "com.example.sub"; // as WelcomActivity takes it from the sub-app's "empsubappid"
		AppHost.type("LoginID", "alice");
		AppHost.type("PassWord", "wrong");
		AppHost.view("ex_emp_ok").performClick();
		assertTrue(AppHost.until(() -> got.size() == 1, 10000));
		assertEquals("1", Utils.base64Decode(got.get(0).getStringExtra("resultcode")));
		assertEquals("wrong login name or password", Utils.base64Decode(got.get(0).getStringExtra("resultmessage")));
		AppHost.alert(2000);

		// LoginID keeps what was typed before; only the password is retyped, and the success
		// broadcast still carries that login name.
		AppHost.type("PassWord", "alice123");
		AppHost.view("ex_emp_ok").performClick();
		assertTrue(AppHost.until(() -> got.size() == 2, 10000));
		Intent ok = got.get(1);
		assertEquals("com.example.sub", ok.getStringExtra("appid"));
		assertEquals("only the sub-app hears it", "com.example.sub", ok.getPackage());
		assertEquals("0", Utils.base64Decode(ok.getStringExtra("resultcode")));
		assertEquals("alice", Utils.base64Decode(ok.getStringExtra("username")));
		assertTrue(Utils.base64Decode(ok.getStringExtra("token")).length() > 0);
	}
}
