package com.welmerex.gaea.client.html.activity;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.net.TrafficStats;
import android.view.KeyEvent;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.html.emp.EmpWorkSpaceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The start records the app's byte count; a session on mobile data adds the app's bytes
 * to incUidRTbytes; LOGIN reports the app's and the device's mobile traffic.
 */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
@Config(shadows = TrafficAccountingTest.UidTraffic.class)
public class TrafficAccountingTest {

	/** The device's count of the bytes the app received (Robolectric's counts none). */
	@Implements(TrafficStats.class)
	public static class UidTraffic extends ShadowTrafficStats {
		static long rx;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return rx;
		}
	}

	@Test
	public void startRecordsBytesAndLoginReportsTraffic() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowTrafficStats.setMobileRxBytes(2 * 1024 * 1024);
		ShadowTrafficStats.setMobileTxBytes(1024 * 1024);
		UidTraffic.rx = 1000000;
		startApp("alice", "alice123");
		int uid = app.getApplicationInfo().uid;
		assertEquals(Long.valueOf(TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid)),
				ActivityUtil.getPreference(app, "myUidRTbytes", 12345L));
		JSONObject login = new JSONObject(server().received("LOGIN").get(0));
		assertEquals("0.0", login.getString("appgprsflow"));
		assertEquals("3.0", login.getString("devicegprsflow"));

		// a first session on mobile data (Robolectric's active network) of 1,100,000 bytes, left by Back twice
		UidTraffic.rx += 1100000;
		assertTrue(current instanceof EmpWorkSpaceActivity);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		current.dispatchKeyEvent(back);
		current.dispatchKeyEvent(back);
		assertEquals(Long.valueOf(1100000L), ActivityUtil.getPreference(app, "incUidRTbytes", 0L));
		startApp("alice", "alice123");
		assertEquals("1.1", new JSONObject(server().received("LOGIN").get(1)).getString("appgprsflow"));
	}
}
