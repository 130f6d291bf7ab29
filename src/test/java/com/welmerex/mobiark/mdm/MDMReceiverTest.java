/*
 * Tests that a forbidden hardware change is stored locally while the server is unreachable and
 * sent once connectivity returns. It also checks that the heartbeat service schedules a
 * five-minute alarm and holds a wake lock for its lifetime. The first test loads a GPS-forbidding
 * config, turns GPS on, and watches the status move from the database to a REPORTSTATUS request.
 */
package com.welmerex.mobiark.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.AppTestRunner;
import com.welmerex.mobiark.mdm.database.MDMDbManager;
import com.welmerex.mobiark.mdm.os.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.ServerSocket;

import server.PlatformServer;

/** Device-management alarms (reports of forbidden hardware) and the heartbeat service. */
@RunWith(AppTestRunner.class)
public class MDMReceiverTest {

	@Test
	public void forbiddenGpsTurnedOnIsReportedAndKeptUntilTheServerIsReached() throws Exception {
		PlatformServer server = AppHost.server();
		server.setPolicy("mdm.gps", "0");
		AppHost.mountSdCard();
		Context app = RuntimeEnvironment.getApplication();
		MobiDMAgent agent = MobiDMAgent.getMobiDMAgent(app);
		// Binding port 0 and then closing the socket gives a local port with no listener, so
		// reports to this URL fail.
		ServerSocket s = new ServerSocket(0);
		agent.mobiSetParam("url", "https://127.0.0.1:" + s.getLocalPort());
		s.close();
		// The config still loads because it comes from the reachable HTTP port, not from the dead
		// URL.
		agent.mobiReloadconf("configInstall", "http://127.0.0.1:" + server.httpPort() + "/clientdownload?mdm/config.json");
		assertTrue(AppHost.until(() -> Global.config_ != null, 5000));

		// the server can't be reached: the alarm is kept
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With GPS forbidden by the policy, this broadcast makes the receiver record the change in
		// the database.
		app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		MDMDbManager db = MDMDbManager.getInstance(app);
		assertTrue(AppHost.until(() -> db.queryAllHandsetStatus().size() > 0, 10000));
		assertTrue(server.received("REPORTSTATUS").isEmpty());

		// back on the network, the kept alarm is sent and dropped
		agent.mobiSetParam("url", "https://127.0.0.1:" + server.httpsPort());
		// The receiver reacts to connectivity by resending; the wait needs both the server request
		// and an empty table.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(AppHost.until(() -> server.received("REPORTSTATUS").size() == 1 && db.queryAllHandsetStatus().isEmpty(), 10000));
		assertTrue(server.received("REPORTSTATUS").get(0).contains("\"hardware\":\"gps\""));
	}

	@Test
	public void heartbeatServiceHoldsAWakeLockAndRunsEveryFiveMinutes() {
		ServiceController<MDMService> c = Robolectric.buildService(MDMService.class).create();
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// 300000 ms is the five-minute heartbeat repeat.
		assertEquals(300000, shadowOf(am).peekNextScheduledAlarm().interval);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals(Service.START_STICKY, c.get().onStartCommand(null, 0, 1));
		c.destroy();
		// Destroying the service releases the lock that was held since create.
		assertFalse(lock.isHeld());
	}
}
