package com.welmerex.gaea.client.html.activity;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.net.TrafficStats;

import com.welmerex.gaea.client.common.ActivityUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

/** B13: the start records the app's byte count; LOGIN reports the app's and the device's mobile traffic. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class TrafficAccountingTest {

	@Test
	public void startRecordsBytesAndLoginReportsTraffic() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// as the last session's exit (saveMyUidBytes) left it
		ActivityUtil.savePreference(app, "incUidRTbytes", 2345678L);
		ShadowTrafficStats.setMobileRxBytes(2 * 1024 * 1024);
		ShadowTrafficStats.setMobileTxBytes(1024 * 1024);
		startApp("alice", "alice123");
		int uid = app.getApplicationInfo().uid;
		assertEquals(Long.valueOf(TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid)),
				ActivityUtil.getPreference(app, "myUidRTbytes", 12345L));
		JSONObject login = new JSONObject(server().received("LOGIN").get(0));
		assertEquals("2.35", login.getString("appgprsflow"));
		assertEquals("3.0", login.getString("devicegprsflow"));
	}
}
