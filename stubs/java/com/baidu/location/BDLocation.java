// Stand-in for the Baidu location SDK's BDLocation: wraps an Android Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final Location l;

	public BDLocation(Location location) {
		l = location;
	}

	public double getLatitude() {
		return l.getLatitude();
	}

	public double getLongitude() {
		return l.getLongitude();
	}

	public float getRadius() {
		return l.getAccuracy();
	}
}
