/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MapActivity: a plain Activity; initMapActivity only keeps the manager.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	private BMapManager mapManager;

	public boolean initMapActivity(BMapManager manager) {
		mapManager = manager;
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
