/*
 * Map overlay that places one marker per customer at that customer's GeoPoint, using the customer
 * name as title and the contact person as snippet. The constructor fills the item list before it
 * calls populate, which reads items back through size and createItem.
 */
package com.peltera.wqt.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;

public class Model_customerOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlayItemList = new ArrayList<OverlayItem>();
	
	/** 地理点集合 */
	private ArrayList<GeoPoint> mGeoList = new ArrayList<GeoPoint>();
	
	private Context mContext;
	private MapView mMapView;

	public Model_customerOverlay(Context context, Drawable marker, MapView mapView, ArrayList<Model_customer> customerList) {
		super(marker);
		this.mContext = context;
		this.mMapView = mapView;
		
		mOverlayItemList.clear();
		for (int i = 0; i < customerList.size(); i++) {
			GeoPoint geoPoint = customerList.get(i).getGeoPoint();
			mGeoList.add(geoPoint);
			
			OverlayItem item = new OverlayItem(geoPoint,
					customerList.get(i).customerName,
					customerList.get(i).ContactPerson);
			
			mOverlayItemList.add(item);
		}
		populate();
	}
	
	@Override
	protected boolean onTap(int i) {
		
		// Tapping a marker prints its index and returns true to mark the tap as handled.
		System.out.println("item onTap: " + i);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView){  
		
		// Runs the base tap handling, then returns false whatever the base returned.
		super.onTap(pt, mapView);
		
		return false;
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		
		// i runs from 0 to size() minus one, matching the list filled in the constructor.
		return mOverlayItemList.get(i);
	}
	
	@Override
	public int size() {
		return mOverlayItemList.size();
	}

}
