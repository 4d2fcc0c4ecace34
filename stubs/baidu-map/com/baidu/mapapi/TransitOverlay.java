/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * TransitOverlay: draws each route of a transit plan like RouteOverlay does.
 */
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;

public class TransitOverlay extends Overlay {

	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (plan == null) {
			return;
		}
		for (int i = 0; i < plan.getNumRoute(); i++) {
			RouteOverlay.drawRoute(canvas, mapView, plan.getRoute(i));
		}
	}
}
