// Stand-in for the Baidu map SDK's Marker: a marker added to the map from MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final LatLng position;
	private final int zIndex;
	final BitmapDescriptor icon;
	final String title;

	Marker(MarkerOptions o) {
		position = o.position;
		zIndex = o.zIndex;
		icon = o.icon;
		title = o.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getZIndex() {
		return zIndex;
	}
}
