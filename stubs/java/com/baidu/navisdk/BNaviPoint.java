// Stand-in for the Baidu navigation SDK's BNaviPoint: a named route point.
package com.baidu.navisdk;

import java.io.Serializable;

public class BNaviPoint implements Serializable {
	public enum CoordinateType {
		BD09_MC, GCJ02, WGS84
	}

	private final double longitude, latitude;
	private final String name;
	private final CoordinateType type;

	public BNaviPoint(double longitude, double latitude, String name, CoordinateType type) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.type = type;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}
}
