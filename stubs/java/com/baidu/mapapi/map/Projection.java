// Stand-in for the Baidu map SDK's Projection: a linear map between LatLng and MapView pixels around the centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final LatLng c;
	private final double scale, cx, cy;

	Projection(LatLng centre, double pixelsPerDegree, int width, int height) {
		c = centre;
		scale = pixelsPerDegree;
		cx = width / 2.0;
		cy = height / 2.0;
	}

	public Point toScreenLocation(LatLng ll) {
		return new Point((int) Math.round(cx + (ll.longitude - c.longitude) * scale),
				(int) Math.round(cy - (ll.latitude - c.latitude) * scale));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(c.latitude - (p.y - cy) / scale, c.longitude + (p.x - cx) / scale);
	}
}
