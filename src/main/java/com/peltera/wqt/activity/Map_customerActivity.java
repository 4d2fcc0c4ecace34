/*
 * Shows one customer's stored position on a Baidu map and lets the user center the map on the
 * device's own location. onCreate reads the customer from the launching intent, sets up the map
 * manager and map view, fills the custom title bar, and then adds a marker overlay for the
 * customer. The map manager is a static field on BaseApp that other map screens share. It is
 * created here if absent, started and stopped with resume and pause, and destroyed and cleared in
 * onDestroy. Location fixes arrive only after the locate button registers the listener.
 */
package com.peltera.wqt.activity;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.peltera.wqt.R;
import com.peltera.wqt.model.CustomItemizedOverlay;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.util.BaseApp;

import java.util.ArrayList;
import java.util.List;

/** 客户地图定位*/

public class Map_customerActivity extends MapActivity {

	private TextView tv_title;
	private Button btn_cancel,btn_myPlace;
	private Bundle bundle;
	private String mStrKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Device position from the latest fix, in microdegrees; only the location listener writes it.
	 */
	private GeoPoint point_myPlace;  
	
	private MapView mapView;
	private MapController mapController = null;
	private MyLocationOverlay mLocationOverlay = null;
	private BaseApp baseApp;
	private Model_customer customer_incoming;
	/** 定位监听 */
	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) { 
			if (location != null) {
				// Degrees become integer microdegrees for GeoPoint, e.g. 39.915 × 1E6 = 39915000;
				// the cast drops anything past six decimals. setCenter jumps to the fix and
				// animateTo then moves there smoothly.
				point_myPlace = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				mapController.setCenter(point_myPlace);
				mapView.getController().animateTo(point_myPlace);
				//地图上所有的覆盖物都要加  invalidate()
				mapView.invalidate();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//必须在setContentView前面写 否则会抛异常
		setContentView(R.layout.mapselect);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_title);
		//初始化数据
		dataInit();
		//百度地图初始化
		mapInit();
		//标题默认设置
		tv_title = (TextView) findViewById(R.id.main_title_textview_center);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.customer_mark);
		btn_cancel = (Button) findViewById(R.id.main_title_button_left);
		btn_cancel.setText(R.string.app_back);
		btn_cancel.setVisibility(View.VISIBLE);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回主界面 
				finish();
			}
		});
		// Tracking starts only on this press: the listener is registered, the location overlay and
		// compass are turned on, and the manager is started. onPause undoes all of it.
		btn_myPlace = (Button) findViewById(R.id.main_title_button_right);
		btn_myPlace.setText(R.string.signin_indoor_Locate);
		btn_myPlace.setVisibility(View.VISIBLE);
		btn_myPlace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//定位
				if (BaseApp.mBMapMan != null) {
					// 注册定位事件
					BaseApp.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
					// 需将定位图层添加到地图中
					mLocationOverlay.enableMyLocation();
					mLocationOverlay.enableCompass(); // 打开指南针
					BaseApp.mBMapMan.start();
				}	
			}
		});
		// Runs last because it needs customer_incoming from dataInit and mapView and mapController
		// from mapInit.
		addOverlay();
	}
	/**
	 * 添加覆盖物
	 */
	private void addOverlay(){
        //定义一些用到的图片资源
        Drawable mark = getResources().getDrawable(R.drawable.iconmarka_red);
        //为maker定义位置和边界    
        mark.setBounds(0, 0, mark.getIntrinsicWidth(), mark.getIntrinsicHeight());
		// The map is centered on the customer before any device fix arrives.
		GeoPoint point = new GeoPoint((int)(customer_incoming.Latitude * 1E6), (int)(customer_incoming.Longitude * 1E6));
		mapController.setCenter(point);
        OverlayItem overlayItem = new OverlayItem(point, customer_incoming.customerName, customer_incoming.ContactPerson);
        // The overlay gets the same customer as a one-element list, and that customer's name and
        // contact person also label the OverlayItem.
        ArrayList<Model_customer> overlayArray=new ArrayList<Model_customer>();
        overlayArray.add(customer_incoming);
        //用给定的drawable和Context对象创建一个ItemizedOverlay
        CustomItemizedOverlay customOverlay=new CustomItemizedOverlay(mark,this,overlayArray);
        //为该覆盖物添加overlayItem
        customOverlay.addOverlay(overlayItem);
        //获取MapView的覆盖物 
        List<Overlay> mapOverlays = mapView.getOverlays();
        //为MapView添加overlay
        mapOverlays.add(customOverlay); 
		
	}

	private void dataInit() {
		bundle = getIntent().getExtras();
		// The launching intent must carry a Model_customer under the key "customerModle", because
		// addOverlay reads its coordinates and names.
		customer_incoming = (Model_customer) bundle.getSerializable("customerModle");
		baseApp =  (BaseApp) getApplicationContext();
	}

	/**
	 * 百度地图初始化
	 */
	private void mapInit(){
		// The manager is created and initialised only when BaseApp holds none, for example after
		// another map screen's onDestroy has cleared it.
		if (BaseApp.mBMapMan == null) {
			BaseApp.mBMapMan = new BMapManager(getApplication());
			BaseApp.mBMapMan.init(mStrKey, new BaseApp.MyGeneralListener());
		}
		BaseApp.mBMapMan.start();		
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(BaseApp.mBMapMan);
		
		mapView = (MapView) findViewById(R.id.mapSelect_view);
		mapView.setBuiltInZoomControls(true); //设置启用内置的缩放控件
		mapView.setDrawOverlayWhenZooming(true);
		mapController = mapView.getController();
		mapController.setZoom(13);
		
		// 添加定位图层
		mLocationOverlay = new MyLocationOverlay(this, mapView);
		// The location overlay goes in first, at index 0, before the customer marker that
		// addOverlay adds.
		mapView.getOverlays().add(mLocationOverlay);
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Location updates are not registered again here. After a pause they resume only when the
	 * locate button is pressed. The manager stopped in onPause is started again.
	 */
	protected void onResume() {
		if (BaseApp.mBMapMan != null) {
			BaseApp.mBMapMan.start();
		}
		super.onResume();
	};

	@Override
	protected void onPause() {
		// 关闭百度地图paues功能
		if (BaseApp.mBMapMan != null) {
			// The listener is removed and the overlay and compass are turned off before the
			// manager stops, so no fixes arrive while paused.
			BaseApp.mBMapMan.getLocationManager()
					.removeUpdates(mLocationListener);
			mLocationOverlay.disableMyLocation();
			mLocationOverlay.disableCompass(); // 关闭指南针
			BaseApp.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 关闭百度地图destory功能
		if (BaseApp.mBMapMan != null) {
			// Clearing the static field after destroy makes the next map screen's init build a new
			// manager.
			BaseApp.mBMapMan.destroy();
			BaseApp.mBMapMan = null;
		}
		super.onDestroy();
	}
}
