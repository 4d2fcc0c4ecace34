/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * Overlay: something drawn over a MapView; by default it draws nothing and takes no taps.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
