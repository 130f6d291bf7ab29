// Stand-in for the Baidu location SDK's BDLocation (the SDK can't be had here).
package com.baidu.location;

import android.location.Location;

/**
 * A position fix, taken from an Android Location.
 */
public class BDLocation {
	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return location.getAccuracy();
	}

	/** Direction of travel in degrees. */
	public float getDerect() {
		return location.getBearing();
	}
}
