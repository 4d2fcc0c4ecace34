/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MyLocationOverlay: the my-location and compass switches; draws nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	/**
	 * Tracks nothing; the SDK's overlay starts following the device location here.
	 */
	public boolean enableMyLocation() {
		return true;
	}

	public void disableMyLocation() {
	}

	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}
}
