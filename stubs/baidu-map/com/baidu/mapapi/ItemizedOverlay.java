/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * ItemizedOverlay: a list of OverlayItems drawn with one marker. populate() reads the items
 * through createItem; draw paints the marker at each item; a tap within the marker's size in
 * pixels is passed to onTap(index). A marker without bounds is drawn at its natural size with its
 * bottom centre on the point.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			mItems.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.toPixels(p, null);
		// 后画的在上面，先试
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Rect r = markerRect(mapView, mItems.get(i));
			if (r != null && r.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (mMarker == null) {
			return;
		}
		Rect old = new Rect(mMarker.getBounds());
		for (Item item : mItems) {
			Rect r = markerRect(mapView, item);
			if (r != null) {
				mMarker.setBounds(r);
				mMarker.draw(canvas);
			}
		}
		mMarker.setBounds(old);
	}

	/** 标记在屏幕上的范围 */
	private Rect markerRect(MapView mapView, Item item) {
		if (mMarker == null || item.getPoint() == null) {
			return null;
		}
		Rect r = new Rect(mMarker.getBounds());
		if (r.isEmpty()) {
			int w = mMarker.getIntrinsicWidth();
			int h = mMarker.getIntrinsicHeight();
			r.set(-w / 2, -h, w - w / 2, 0);
		}
		Point pt = mapView.toPixels(item.getPoint(), null);
		r.offset(pt.x, pt.y);
		return r;
	}
}
