/*
 * Shows a map with two markers, the start and end BNaviPoints read from the intent extras "start"
 * and "end", centred on their midpoint and zoomed so both fit.
 */
package com.bradano.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviPoint;
import com.bradano.shunde.R;

/**
 * 导航：在地图上标出 launchNavigator 给出的起点和终点
 */
public class SimpleNaviActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simplenavi);
		final MapView view = (MapView) findViewById(R.id.simplenavimap);
		final BaiduMap map = view.getMap();
		final BNaviPoint start = (BNaviPoint) getIntent().getSerializableExtra("start");
		final BNaviPoint end = (BNaviPoint) getIntent().getSerializableExtra("end");
		// Both extras must be present, because each point is dereferenced to place its marker and
		// title.
		for (BNaviPoint point : new BNaviPoint[] { start, end }) {
			map.addOverlay(new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude()))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).title(point.getName()));
		}
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((start.getLatitude() + end.getLatitude()) / 2,
				(start.getLongitude() + end.getLongitude()) / 2)));
		// 地图量好大小后缩放，让两点落在地图中间的一半里（每度 256 * 2^zoom / 360 像素）
		view.post(new Runnable() {
			public void run() {
				double span = Math.max(Math.abs(start.getLatitude() - end.getLatitude()),
						Math.abs(start.getLongitude() - end.getLongitude()));
				// min(width, height) / 2 is integer division before dividing by the degree span.
				// For example, a 1080-pixel side and a 0.01-degree span give 540 / 0.01 = 54000
				// pixels per degree, then log2(54000 * 360 / 256) ≈ 16.2. Identical points make
				// the span zero and the zoom infinite.
				double pixelsPerDegree = Math.min(view.getWidth(), view.getHeight()) / 2 / span;
				map.setMapStatus(MapStatusUpdateFactory.zoomTo((float) (Math.log(pixelsPerDegree * 360 / 256) / Math.log(2))));
			}
		});
	}
}
