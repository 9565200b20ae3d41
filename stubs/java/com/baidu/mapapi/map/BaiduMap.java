// Stand-in for the Baidu map SDK's BaiduMap: the state (centre, zoom, markers, info window, my location) of a MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final MapView view;
	LatLng centre = new LatLng(22.8, 113.2);
	float zoom = 16;
	OnMarkerClickListener markerListener;
	boolean myLocationEnabled;
	MyLocationData myLocation;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate u) {
		if (u.centre != null)
			centre = u.centre;
		if (!Float.isNaN(u.zoom))
			zoom = Math.min(u.zoom, 21); // the SDK's highest zoom
		view.place();
	}

	public void animateMapStatus(MapStatusUpdate u) {
		setMapStatus(u);
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker m = new Marker((MarkerOptions) options);
		view.addMarker(m);
		return m;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void showInfoWindow(InfoWindow w) {
		view.showInfo(w);
	}

	public Projection getProjection() {
		return new Projection(centre, 256 * Math.pow(2, zoom) / 360, view.getWidth(), view.getHeight());
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocation = data;
		view.invalidate();
	}
}
