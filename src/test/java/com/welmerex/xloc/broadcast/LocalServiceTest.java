/*
 * Starts LocalService with the osboot action while GPS is enabled, feeds one simulated GPS fix,
 * and checks that it is kept as the global task location. The short untilServices wait lets the
 * started service run before the fix is simulated.
 */
package com.welmerex.xloc.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.AppTestRunner;
import com.welmerex.xloc.model.LocTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Location task: each start takes one fix from the enabled providers and keeps it. */
@RunWith(AppTestRunner.class)
public class LocalServiceTest {

	@Test
	public void startTakesAFixFromAnEnabledProvider() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		app.startService(new Intent(app, LocalService.class).setAction("osboot"));
		AppHost.untilServices(() -> true, 1000);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf(lm).simulateLocation(fix);
		assertTrue(AppHost.until(() -> LocTaskInfo.getGlobal().location_ != null, 5000));
		// Latitude 31.23 is compared within 1e-6 to allow for double rounding.
		assertEquals(31.23, LocTaskInfo.getGlobal().location_.getLatitude(), 1e-6);
	}
}
