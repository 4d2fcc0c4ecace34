/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKLocationManager: hands on to android.location.LocationManager. requestLocationUpdates posts
 * the last known fix (GPS, else network) to the main thread, then registers for updates on the
 * GPS and network providers that exist, delivered on the main looper. removeUpdates unregisters.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MKLocationManager {

	private static final String TAG = "MKLocationManager";
	private static final long MIN_TIME = 1000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个监听对应一个系统监听 */
	private final Map<LocationListener, android.location.LocationListener> registered =
			new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		this.context = context;
	}

	private LocationManager systemManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean requestLocationUpdates(final LocationListener listener) {
		if (listener == null) {
			return false;
		}
		removeUpdates(listener);
		final android.location.LocationListener transport = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		registered.put(listener, transport);

		LocationManager lm = systemManager();
		List<String> providers = lm.getAllProviders();
		List<String> used = new ArrayList<String>();
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			used.add(LocationManager.GPS_PROVIDER);
		}
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			used.add(LocationManager.NETWORK_PROVIDER);
		}
		try {
			// 先给出最后一次定位
			Location last = null;
			for (String provider : used) {
				last = lm.getLastKnownLocation(provider);
				if (last != null) {
					break;
				}
			}
			if (last != null) {
				final Location fix = last;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Not if it was removed in the meantime.
						if (registered.get(listener) == transport) {
							listener.onLocationChanged(fix);
						}
					}
				});
			}
			for (String provider : used) {
				lm.requestLocationUpdates(provider, MIN_TIME, 0, transport, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			Log.e(TAG, "no location permission", e);
			return false;
		}
		return true;
	}

	public boolean removeUpdates(LocationListener listener) {
		android.location.LocationListener transport = registered.remove(listener);
		if (transport == null) {
			return false;
		}
		systemManager().removeUpdates(transport);
		return true;
	}

	void removeAll() {
		for (LocationListener listener : new ArrayList<LocationListener>(registered.keySet())) {
			removeUpdates(listener);
		}
	}
}
