// Stand-in for the Baidu map SDK's MapView: a plain panel showing markers and the info window as tappable children placed by its BaiduMap's projection.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private final Map<View, LatLng> pins = new LinkedHashMap<View, LatLng>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private View info;
	private int infoDy;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEEEBE3);
		setWillNotDraw(false);
		paint.setColor(0xFF3388FF);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	void addMarker(final Marker m) {
		View v = m.icon.view(getContext(), m.title);
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (map.markerListener != null)
					map.markerListener.onMarkerClick(m);
			}
		});
		pin(v, m.getPosition());
	}

	void showInfo(final InfoWindow w) {
		if (info != null) {
			pins.remove(info);
			removeView(info);
		}
		info = w.bd.view(getContext(), null);
		infoDy = w.yOffset;
		info.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (w.listener != null)
					w.listener.onInfoWindowClick();
			}
		});
		pin(info, w.position);
	}

	private void pin(View v, LatLng at) {
		if (v.getParent() instanceof ViewGroup)
			((ViewGroup) v.getParent()).removeView(v);
		pins.put(v, at);
		addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		place();
	}

	/** Puts each child's bottom centre at its point (the info window moved by its yOffset). */
	void place() {
		for (Map.Entry<View, LatLng> e : pins.entrySet()) {
			View v = e.getKey();
			Point p = map.getProjection().toScreenLocation(e.getValue());
			v.setTranslationX(p.x - v.getMeasuredWidth() / 2f);
			v.setTranslationY(p.y + (v == info ? infoDy : 0) - v.getMeasuredHeight());
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		place();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		MyLocationData d = map.myLocation;
		if (map.myLocationEnabled && d != null) {
			Point p = map.getProjection().toScreenLocation(new LatLng(d.latitude, d.longitude));
			canvas.drawCircle(p.x, p.y, 12, paint);
		}
	}
}
