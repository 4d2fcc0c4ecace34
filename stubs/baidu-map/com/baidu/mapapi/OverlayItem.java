/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * OverlayItem: a point with a title and a snippet, shown by an ItemizedOverlay.
 */
package com.baidu.mapapi;

public class OverlayItem {

	protected final GeoPoint mPoint;
	protected final String mTitle;

	/**
	 * The snippet is dropped; the SDK's OverlayItem keeps it.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}
}
