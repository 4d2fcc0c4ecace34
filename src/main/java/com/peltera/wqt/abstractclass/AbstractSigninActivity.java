/*
 * Shared base for sign-in screens. While the screen is resumed, it listens for location fixes from
 * the shared map manager and keeps the latest latitude and longitude in fields that subclasses
 * read. It also reverse-geocodes each fix into address, which is shown in signin_tv_address. Only
 * one lookup runs at a time: searching is set when a lookup starts and cleared when its result
 * arrives, so fixes in between only update the coordinates. The manager in BaseApp.mBMapMan is
 * created on demand, started and stopped with resume and pause, and destroyed in onDestroy.
 */
package com.peltera.wqt.abstractclass;

import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.peltera.wqt.R;
import com.peltera.wqt.util.BaseApp;

/**
 * 签到页面的共用部分：定位，反查地址并显示在 signin_tv_address 中
 */
public abstract class AbstractSigninActivity extends AbstractHeadActivity {

	/**
	 * Subclasses check this before submitting. It stays false until the first non-null fix
	 * arrives.
	 */
	protected boolean			hasLocation	= false;	// 是否已定位
	protected double			latitude;
	protected double			longitude;
	protected String			address;				// 反查到的地址，未反查到时为 null

	private TextView			tv_address;
	private MKSearch			mKSearch;
	private boolean				searching	= false;	// 正在反查地址

	/** 每次定位记下经纬度，没有反查在进行时就反查地址 */
	private LocationListener	mLocationListener	= new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location == null)
				return;
			hasLocation = true;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			if (!searching) {
				searching = true;
				// GeoPoint takes whole microdegrees, so a latitude of 39.915 becomes 39915000.
				mKSearch.reverseGeocode(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
			}
		}
	};

	private MKSearchListener	mSearchListener		= new MKSearchListener() {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			searching = false;
			if (res != null && error == 0) {
				address = res.strAddr;
				tv_address.setText(address);
			} else if (address == null) {
				tv_address.setText("获取地址失败");
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_address = (TextView) findViewById(R.id.signin_tv_address);
		mapManagerInit();
		mKSearch = new MKSearch();
		// The search is initialised after mapManagerInit so that it receives a non-null manager.
		mKSearch.init(BaseApp.mBMapMan, mSearchListener);
	}

	/** 地图管理器为各地图页面共用，别的页面销毁后可能为 null */
	private void mapManagerInit() {
		if (BaseApp.mBMapMan == null) {
			BaseApp.mBMapMan = new BMapManager(getApplication());
			BaseApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", new BaseApp.MyGeneralListener());
		}
	}

	@Override
	protected void onResume() {
		mapManagerInit();
		BaseApp.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		BaseApp.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (BaseApp.mBMapMan != null) {
			BaseApp.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			BaseApp.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Nulling the shared field lets the next map screen's mapManagerInit build a fresh
		// manager.
		if (BaseApp.mBMapMan != null) {
			BaseApp.mBMapMan.destroy();
			BaseApp.mBMapMan = null;
		}
		super.onDestroy();
	}
}
