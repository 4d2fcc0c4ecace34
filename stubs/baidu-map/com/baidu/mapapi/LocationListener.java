/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * LocationListener: receives the fixes MKLocationManager hands on from android.location.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
