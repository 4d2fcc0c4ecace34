/*
 * Plans a walking, bus or driving route between two places the user types, within the city of the
 * current location. Each location fix recentres the map and reverse-geocodes the fix;
 * onGetAddrResult stores the city name in str_city, and searches are refused until it is set.
 * Walking and driving results are drawn here as route overlays. A transit result is saved in the
 * static routeResult, and Map_busRouteResult is opened. When this activity is started with action
 * "Map_busRouteResult" and an "index" extra, onCreate draws that plan from routeResult.
 */
package com.peltera.wqt.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.peltera.wqt.R;
import com.peltera.wqt.model.RouteTransitResult;
import com.peltera.wqt.util.BaseApp;

public class Map_searchRouteActivity extends MapActivity {

	private MapView mMapView = null;
	/**
	 * Built with the activity but only usable after mKSearchInit binds it to the manager at the
	 * end of onCreate.
	 */
	private MKSearch mSearch = new MKSearch();
	private MapController mapController = null;

	private MyLocationOverlay mLocationOverlay = null;
	private EditText et_startPoint, et_endPoint;
	private Button btn_walk, btn_bus, btn_drive;
	/**
	 * Null until the first fix; used as the start point when the start field still reads the "my
	 * place" text.
	 */
	private GeoPoint geoPoint_current;
	/**
	 * Set only by onGetAddrResult; the click handler refuses to search while it is null or empty.
	 */
	String str_city;// 起点所在的城市
	/**
	 * Static so that Map_busRouteResult and a relaunched copy of this activity can read the last
	 * transit result without passing it in an intent.
	 */
	public static RouteTransitResult routeResult;

	LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				geoPoint_current = new GeoPoint(
						(int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				mMapView.getController().animateTo(geoPoint_current);
				// The answer arrives in onGetAddrResult, which updates str_city.
				mSearch.reverseGeocode(new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6)));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.map_searchroute);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.main_title);
		headLayoutInit();
		MainViewInit();
		mapViewInit();
		// Only a relaunch from the transit result list takes this path; a normal start shows just
		// the map.
		if ("Map_busRouteResult".equals(getIntent().getAction())) {
			// Picks which transit plan in routeResult to draw; 0 when the extra is missing.
			int index = getIntent().getIntExtra("index", 0);
			TransitOverlay transitOverlay = new TransitOverlay(
					Map_searchRouteActivity.this, mMapView);
			transitOverlay.setData(routeResult.m_transitroute.getPlan(index));
			// Clearing also removes the my-location overlay, leaving only the chosen route on
			// screen.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(transitOverlay);
			mMapView.invalidate();
			mMapView.getController().animateTo(routeResult.m_transitroute.getStart().pt);
		}
		mKSearchInit();
	}

	private void mapViewInit() {
		if (BaseApp.mBMapMan == null) {
			BaseApp.mBMapMan = new BMapManager(getApplication());
			BaseApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY",
					new BaseApp.MyGeneralListener());
		}
		BaseApp.mBMapMan.start();

		super.initMapActivity(BaseApp.mBMapMan);
		mMapView = (MapView) findViewById(R.id.mapSelect_view);
		mMapView.setBuiltInZoomControls(true);

		mapController = mMapView.getController();
		mapController.setZoom(13);
		mMapView.setDrawOverlayWhenZooming(true);

		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);
	}

	private void mKSearchInit() {
		mSearch.init(BaseApp.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// An error code of 0 with a result means success; only the first route of the
				// first plan is drawn.
				if (error == 0 && res != null) {
					RouteOverlay routeOverlay = new RouteOverlay(
							Map_searchRouteActivity.this, mMapView);
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.invalidate();
					mMapView.getController().animateTo(res.getStart().pt);
				} else {
					Toast.makeText(Map_searchRouteActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
				if (error == 0 && res != null) {
					// The result is kept in the static field before the list screen opens, since
					// that screen and later relaunches read it there.
					routeResult = new RouteTransitResult(res);
					Intent it = new Intent(Map_searchRouteActivity.this, Map_busRouteResult.class);
					startActivity(it);
				} else {
					Toast.makeText(Map_searchRouteActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
				if (error == 0 && res != null) {
					RouteOverlay routeOverlay = new RouteOverlay(
							Map_searchRouteActivity.this, mMapView);
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.invalidate();
					mMapView.getController().animateTo(res.getStart().pt);
				} else {
					Toast.makeText(Map_searchRouteActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A null address is ignored, so str_city keeps the city from an earlier fix.
				if (res == null) {
					return;
				}
				str_city = res.addressComponents.city;
			}

		});
	}

	private void MainViewInit() {
		et_startPoint = (EditText) findViewById(R.id.map_serchroute_startPoint);
		et_endPoint = (EditText) findViewById(R.id.map_serchroute_endPoint);
		btn_walk = (Button) findViewById(R.id.map_serchroute_walk);
		btn_bus = (Button) findViewById(R.id.map_serchroute_bus);
		btn_drive = (Button) findViewById(R.id.map_serchroute_drive);

		et_startPoint.setText(R.string.myPlace);
		btn_walk.setOnClickListener(clickListener);
		btn_bus.setOnClickListener(clickListener);
		btn_drive.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Trimming turns an all-blank field into "", which the checks below reject with a
			// prompt.
			String str_startPoint = et_startPoint.getText().toString().trim();
			String str_endPoint = et_endPoint.getText().toString().trim();
			if (str_startPoint == null || str_startPoint.equals("")) {
				Toast.makeText(Map_searchRouteActivity.this, "请输入起点",
						Toast.LENGTH_SHORT).show();
				et_startPoint.requestFocus();
			} else if (str_endPoint == null || str_endPoint.equals("")) {
				Toast.makeText(Map_searchRouteActivity.this, "请输入终点",
						Toast.LENGTH_SHORT).show();
				et_endPoint.requestFocus();
			} else if (str_city == null || str_city.equals("")) {
				Toast.makeText(Map_searchRouteActivity.this,
						R.string.location_fail, Toast.LENGTH_SHORT).show();
			} else {
				MKPlanNode startNode = new MKPlanNode();
				MKPlanNode endNode = new MKPlanNode();
				// When the start text equals the default "my place" string, the last fix is used
				// as a point; any other text is looked up by name.
				if (str_startPoint.equals(getResources().getString(
						R.string.myPlace))) {
					startNode.pt = geoPoint_current;
				} else {
					startNode.name = str_startPoint;
				}
				endNode.name = str_endPoint;
				switch (v.getId()) {
				case R.id.map_serchroute_walk:
					// The same city is passed for both ends, so start and end are looked up within
					// one city.
					mSearch.walkingSearch(str_city, startNode, str_city,
							endNode);
					break;
				case R.id.map_serchroute_bus:
					// The transit policy is set on each bus search, before transitSearch is
					// called.
					mSearch.setTransitPolicy(4);
					mSearch.transitSearch(str_city, startNode, endNode);
					break;
				case R.id.map_serchroute_drive:
					mSearch.drivingSearch(str_city, startNode, str_city,
							endNode);
					break;
				default:
					break;
				}
			}
		}
	};

	private void headLayoutInit() {
		TextView textview_title = (TextView) this
				.findViewById(R.id.main_title_textview_center);
		textview_title.setText(R.string.map_navigation);
		textview_title.setVisibility(View.VISIBLE);
		Button button_back = (Button) findViewById(R.id.main_title_button_left);
		button_back.setText(R.string.app_back);
		button_back.setVisibility(View.VISIBLE);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map_searchRouteActivity.this.finish();
			}
		});
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		if (BaseApp.mBMapMan != null) {
			BaseApp.mBMapMan
					.getLocationManager()
					.requestLocationUpdates(
							mLocationListener);
			mLocationOverlay.enableMyLocation();
			// The compass is switched on and off together with location, following onResume and
			// onPause.
			mLocationOverlay.enableCompass();
			BaseApp.mBMapMan.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (BaseApp.mBMapMan != null) {
			BaseApp.mBMapMan
					.getLocationManager()
					.removeUpdates(
							mLocationListener);
			mLocationOverlay
					.disableMyLocation();
			mLocationOverlay.disableCompass();
			BaseApp.mBMapMan.stop();
		}
		super.onPause();
	}

	/**
	 * Destroys the shared manager and clears the field. The next map activity builds a new one in
	 * its init method. A copy reopened by Map_busRouteResult leaves it to the search screen below.
	 */
	@Override
	protected void onDestroy() {
		// The action string tells a copy relaunched from the transit list apart from the original
		// search screen.
		if (BaseApp.mBMapMan != null && !"Map_busRouteResult".equals(getIntent().getAction())) {
			BaseApp.mBMapMan.destroy();
			BaseApp.mBMapMan = null;
		}
		super.onDestroy();
	}
}
