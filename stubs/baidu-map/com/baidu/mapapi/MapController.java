/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MapController: sets the centre and the zoom level of its MapView. No animation.
 */
package com.baidu.mapapi;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.setZoom(zoomLevel);
		return zoomLevel;
	}

	/** 直接移到该点 */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}
}
