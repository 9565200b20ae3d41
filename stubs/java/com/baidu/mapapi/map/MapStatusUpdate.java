// Stand-in for the Baidu map SDK's MapStatusUpdate: a new zoom or a new centre for the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final float zoom;
	final LatLng centre;

	MapStatusUpdate(float zoom, LatLng centre) {
		this.zoom = zoom;
		this.centre = centre;
	}
}
