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
		BaiduMap map = ((MapView) findViewById(R.id.simplenavimap)).getMap();
		BNaviPoint start = (BNaviPoint) getIntent().getSerializableExtra("start");
		BNaviPoint end = (BNaviPoint) getIntent().getSerializableExtra("end");
		for (BNaviPoint point : new BNaviPoint[] { start, end }) {
			map.addOverlay(new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude()))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).title(point.getName()));
		}
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((start.getLatitude() + end.getLatitude()) / 2,
				(start.getLongitude() + end.getLongitude()) / 2)));
	}
}
