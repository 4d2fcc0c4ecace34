/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MapView: a plain View with no map tiles. It keeps the overlays, the centre and the zoom level,
 * paints a plain background and lets each overlay draw on it. Positions and pixels are related by
 * a linear projection around the centre (360 / (256 * 2^zoom) degrees per pixel), see toPixels and
 * fromPixels. A tap is turned into a GeoPoint and offered to the overlays, last to first, until one
 * returns true from onTap(GeoPoint, MapView).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private static final int BACKGROUND = 0xFFEEEAE0;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * Shows no zoom buttons and ignores on, unlike the SDK's MapView, which adds its built-in zoom
	 * controls when on is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDrawOverlayWhenZooming(boolean on) {
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	void setCenter(GeoPoint point) {
		// A null point (no fix yet) leaves the view where it is.
		if (point != null) {
			center = point;
			invalidate();
		}
	}

	void setZoom(int zoomLevel) {
		zoom = zoomLevel;
		invalidate();
	}

	/** 每像素的微度数 */
	private double microDegreesPerPixel() {
		return 360E6 / (256 * Math.pow(2, zoom));
	}

	/** 经纬度转为屏幕像素 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = microDegreesPerPixel();
		out.x = (int) Math.round(getWidth() / 2.0
				+ (in.getLongitudeE6() - center.getLongitudeE6()) / scale);
		out.y = (int) Math.round(getHeight() / 2.0
				- (in.getLatitudeE6() - center.getLatitudeE6()) / scale);
		return out;
	}

	/** 屏幕像素转为经纬度 */
	public GeoPoint fromPixels(int x, int y) {
		double scale = microDegreesPerPixel();
		int lon = (int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) * scale);
		int lat = (int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) * scale);
		return new GeoPoint(lat, lon);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a lifted finger counts, as a tap; a drag does not pan the map here, unlike the
		// SDK's map view, which scrolls with the finger.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
			// A copy: an overlay may change the list while it handles the tap.
			List<Overlay> list = new ArrayList<Overlay>(overlays);
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).onTap(p, this)) {
					break;
				}
			}
			invalidate();
		}
		return true;
	}
}
