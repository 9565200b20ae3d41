// Stand-in for the Baidu location SDK's LocationClient: hands on Android's LocationManager last known location (GPS, else network).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener l) {
		listeners.add(l);
	}

	public void unRegisterLocationListener(BDLocationListener l) {
		listeners.remove(l);
	}

	public void setLocOption(LocationClientOption option) {
	}

	/** Reports the last known location, if any, to the listeners on the main looper, unless stopped first. */
	public void start() {
		started = true;
		final BDLocation loc = getLastKnownLocation();
		if (loc == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (started)
					for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
						l.onReceiveLocation(loc);
			}
		});
	}

	public void stop() {
		started = false;
	}

	/** The last known location, or null when none is known. */
	public BDLocation getLastKnownLocation() {
		LocationManager m = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location l = last(m, LocationManager.GPS_PROVIDER);
		if (l == null)
			l = last(m, LocationManager.NETWORK_PROVIDER);
		return l == null ? null : new BDLocation(l);
	}

	private static Location last(LocationManager m, String provider) {
		try {
			return m == null ? null : m.getLastKnownLocation(provider);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
