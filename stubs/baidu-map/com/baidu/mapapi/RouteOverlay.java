/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * RouteOverlay: draws a walking or driving route as a line between its known start and end
 * points, with a dot at each end.
 */
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class RouteOverlay extends Overlay {

	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (route != null) {
			drawRoute(canvas, mapView, route);
		}
	}

	/** 起点到终点画一条线 */
	static void drawRoute(Canvas canvas, MapView mapView, MKRoute route) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(6);
		Point a = route.getStart() == null ? null : mapView.toPixels(route.getStart(), null);
		Point b = route.getEnd() == null ? null : mapView.toPixels(route.getEnd(), null);
		if (a != null && b != null) {
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
		if (a != null) {
			canvas.drawCircle(a.x, a.y, 8, paint);
		}
		if (b != null) {
			canvas.drawCircle(b.x, b.y, 8, paint);
		}
	}
}
