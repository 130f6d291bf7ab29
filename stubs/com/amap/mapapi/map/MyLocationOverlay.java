// Stand-in for the AMap map SDK's MyLocationOverlay (the SDK can't be had here).
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;

/**
 * The own position: enableMyLocation() takes the device's last known location from Android's
 * LocationManager, if there is one, and then runs the first-fix tasks. It is drawn as a dot.
 */
public class MyLocationOverlay extends Overlay {
	private final Context context;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<Runnable> firstFix = new ArrayList<Runnable>();
	private GeoPoint myLocation;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		paint.setColor(0xFF2F7BEF);
	}

	/** The last fix, or null before one. */
	public GeoPoint getMyLocation() {
		return myLocation;
	}

	/** Runs task once a fix exists (at once when there is one). */
	public void runOnFirstFix(Runnable task) {
		if (myLocation != null) {
			task.run();
		} else {
			firstFix.add(task);
		}
	}

	public void enableMyLocation() {
		enabled = true;
		Location loc = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (loc == null && lm != null) {
					loc = lm.getLastKnownLocation(p);
				}
			} catch (SecurityException e) {
				// no location permission: no fix
			} catch (IllegalArgumentException e) {
				// no such provider on this device
			}
		}
		if (loc != null) {
			myLocation = new GeoPoint((int) (loc.getLatitude() * 1e6), (int) (loc.getLongitude() * 1e6));
			for (Runnable r : firstFix) {
				r.run();
			}
			firstFix.clear();
		}
	}

	public void disableMyLocation() {
		enabled = false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (enabled && myLocation != null && !shadow) {
			Point p = mapView.getProjection().toPixels(myLocation, null);
			canvas.drawCircle(p.x, p.y, 6 * mapView.getResources().getDisplayMetrics().density, paint);
		}
	}
}
