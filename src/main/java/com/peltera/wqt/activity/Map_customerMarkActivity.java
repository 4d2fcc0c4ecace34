/*
 * Lets the user mark a customer's location by tapping the map, then returns the chosen coordinates
 * and the reverse-geocoded address to the caller. onCreate sets up the shared BaseApp map manager
 * and a reverse-geocode search. It then reads the caller name and customer from the intent, pins
 * the stored point when both coordinates are nonzero, and adds a tap overlay last. Each tap
 * records the point in degrees, clears LocationStr and starts a lookup whose listener fills
 * LocationStr later, and Save refuses until that has happened. Location updates recenter the map
 * between onResume and onPause.
 */
package com.peltera.wqt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.peltera.wqt.R;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.util.BaseApp;

import java.util.ArrayList;

public class Map_customerMarkActivity extends MapActivity {

	private MapView mapView = null;
	private MapController mapController = null;
	private GeoPoint pt;
	MyLocationOverlay mLocationOverlay = null;
	LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// A customer with either coordinate at 0 counts as unplaced, so the view follows the
			// device fix. Otherwise every update recenters on the stored point. If there is no
			// stored point and the fix is null, pt keeps its previous value.
			if(customer.Latitude==0||customer.Longitude==0){
				if (location != null) {
					pt = new GeoPoint((int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
				}
			}else{
				pt = new GeoPoint((int) (customer.Latitude * 1E6),
						(int) (customer.Longitude * 1E6));
			}
			//定位中心点
			mapView.getController().animateTo(pt);
		}
	};
	private String LocationStr=null;
	private TextView helpText;
	private String from="";
	/**
	 * Index of the tapped pin in the overlay list. It is 2 after the location overlay and the tap
	 * overlay, and onCreate raises it to 3 when a stored-position pin sits between them.
	 */
	private int OverlayCount=2;
	private void mapViewInit(){
		if (BaseApp.mBMapMan == null) {
			BaseApp.mBMapMan = new BMapManager(getApplication());
			BaseApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", new BaseApp.MyGeneralListener());
		}
		BaseApp.mBMapMan.start();
		super.initMapActivity(BaseApp.mBMapMan);
		mapView = (MapView) findViewById(R.id.map_view_mark);
		// The search is bound to the started manager, and its listener acts only on address
		// results.
		mKSearch=new MKSearch();
		mKSearch.init(BaseApp.mBMapMan, new MySearchListener());
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(16);
		mapView.setDrawOverlayWhenZooming(true);
		// 添加定位图层
		mLocationOverlay = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(mLocationOverlay);
	}
	private MKSearch mKSearch;
	public class MySearchListener implements MKSearchListener{

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Only a non-null result replaces LocationStr, so after a failed lookup it stays null
			// and Save keeps refusing.
			if(res!=null){
				LocationStr=res.strAddr;
				Log.i("LocationStr", LocationStr);
			}
		}


		public void onGetBusDetailResult(MKPoiResult res, int type) {
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res,
				int drivingID) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int iError) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res,
				int totalID) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res,
				int walkingID) {
			
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化
		//必须在setContentView前面写 否则会抛异常
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);				
			setContentView(R.layout.customer_mapmark);
			//初始化地图标题
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_title);
			mapViewInit();
			// From here on, the intent field refers to the launching intent; Save reads its action
			// and returns it as the result.
			intent = getIntent();
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				from = bundle.getString("ActivityFrom");
				customer = (Model_customer) bundle.getSerializable("CustomerModel");
				// A stored-position pin is added only when both coordinates are nonzero, which
				// places it at index 1, before the tap overlay.
				if(customer.Latitude!=0&&customer.Longitude!=0){
					GeoPoint geo_in = new GeoPoint((int) (customer.Latitude * 1e6),
							(int) (customer.Longitude * 1e6));
					OverlayItem overlayItem = new OverlayItem(geo_in,
							"Pined position", "A new position");
					Drawable marker = getResources().getDrawable(R.drawable.locdraw);
					CustomPinpoint custom = new CustomPinpoint(marker, this);
					custom.insertPinpoint(overlayItem);
					mapView.getOverlays().add(custom);
					OverlayCount=3;
				}
			}else{
				// Without extras a new Model_customer is used, and from keeps its initial value,
				// which matches neither caller name that Save checks.
				customer=new Model_customer();
			}
			// The tap overlay is added after the location overlay and any stored pin, which is the
			// layout OverlayCount relies on.
			mapView.getOverlays().add(new GetOverlay());
			setHeadViews();
	}


	/**
	 * Item overlay backed by its own list; calling populate after each insert makes the base class
	 * read size and createItem again.
	 */
	public class CustomPinpoint extends ItemizedOverlay<OverlayItem> {
		private final ArrayList<OverlayItem> pinpoints = new ArrayList<OverlayItem>();
		private Context context;

		public CustomPinpoint(Drawable defaultMarker) {
			super(defaultMarker);
		}

		public CustomPinpoint(Drawable marker, Context ctx) {
			this(marker);
			context = ctx;
		}

		@Override
		protected OverlayItem createItem(int i) {
			return pinpoints.get(i);
		}

		@Override
		public int size() {
			return pinpoints.size();
		}

		public void insertPinpoint(OverlayItem item) {
			pinpoints.add(item);
			populate();
		}
	}
	/**
	 * Last tapped point in degrees, written by onTap and sent back by Save.
	 */
	private double Longitude;  
    private double Latitude; 
	class GetOverlay extends Overlay {
		@Override
		public boolean onTap(GeoPoint p, MapView map) {
			try {
				// Microdegrees are turned back into degrees for Save, so 116404000 becomes
				// 116.404. The reverse geocode answers later, in onGetAddrResult, which sets
				// LocationStr; until then the earlier point's address is cleared.
				int longitudeE6 = p.getLongitudeE6();
				int latitudeE6 = p.getLatitudeE6();
				Longitude = longitudeE6/1E6;  
			    Latitude = latitudeE6/1E6; 
				LocationStr = null;
				//经纬度转为地理位置，并返回
				mKSearch.reverseGeocode(new GeoPoint(latitudeE6, longitudeE6));
			} catch (Exception e) {
				Toast.makeText(Map_customerMarkActivity.this, "查询出错，请检查您输入的经纬度值", 5000).show();
			}
			// The pin is placed even when the lookup above threw.
			OverlayItem overlayItem = new OverlayItem(p, "Pined position",
					"A new position");
			Drawable marker = getResources().getDrawable(R.drawable.locdraw);
			CustomPinpoint custom = new CustomPinpoint(marker,
					Map_customerMarkActivity.this);
			custom.insertPinpoint(overlayItem);
			// 清除对象集合，在地图上标注新的位置
			 if(mapView.getOverlays().size()>OverlayCount){
				 mapView.getOverlays().remove(OverlayCount);
		     }
			mapView.getOverlays().add(custom);
			return super.onTap(p, map);
		}
	}
	private Button button_Cancel;
	private Button button_Save;
	private Model_customer customer;
	private Intent intent=new Intent();
	private GeoPoint geo;
	/**头部显示内容*/
	private void setHeadViews() {
		helpText = (TextView) findViewById(R.id.helpText);
		helpText.setText("在地图上标注出客户所在位置");
		TextView tv_title = (TextView) findViewById(R.id.main_title_textview_center);
		tv_title.setText(R.string.customer_mapmark);
		tv_title.setVisibility(View.VISIBLE);
		button_Cancel = (Button) findViewById(R.id.main_title_button_left);
		button_Cancel.setText(R.string.app_cancel);
		button_Cancel.setVisibility(View.VISIBLE);
		button_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消
				finish();
			}
		});
		
		button_Save = (Button)findViewById(R.id.main_title_button_right);
		button_Save.setText(R.string.app_save);
		button_Save.setVisibility(View.VISIBLE);
		button_Save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Save waits until the reverse geocode of the last tapped point has returned an
				// address. Only non-null results update LocationStr.
				if(LocationStr==null){
					Toast.makeText(Map_customerMarkActivity.this, R.string.warming_location_notBack,3000).show();
				}else{
					// A caller that sent action "CustomerAddActivity" gets plain latitude,
					// longitude and address extras, and the action is renamed to this class's
					// simple name.
					if("CustomerAddActivity".equals(intent.getAction())){
						//返回经纬度 和获取的位置	
						Bundle bundle = new Bundle();
						intent.setAction(Map_customerMarkActivity.class.getSimpleName());
						bundle.putDouble("Latitude", Latitude);
						bundle.putDouble("Longitude", Longitude);
						bundle.putString("mapPlace", LocationStr);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}else if("CustomerActivity".equals(from)||"SigninActivity".equals(from)){
						Bundle _bundle = new Bundle();
						_bundle.putString("ActivityFrom", from);
						customer.Latitude = Latitude;
						customer.Longitude = Longitude;
						customer.Address = LocationStr;
						_bundle.putSerializable("CustomerModel", customer);
						intent.putExtras(_bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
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
			// Updates are registered on every resume, so the view recenters without a button
			// press; onPause removes them again.
			BaseApp.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
			mLocationOverlay.enableMyLocation();
			mLocationOverlay.enableCompass();
			BaseApp.mBMapMan.start();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (BaseApp.mBMapMan != null) {
			BaseApp.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mLocationOverlay.disableMyLocation();
			mLocationOverlay.disableCompass();
			BaseApp.mBMapMan.stop();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
	//关闭百度地图功能
		if (BaseApp.mBMapMan != null) {
			// Clearing the shared manager after destroy makes the next map screen's init create a
			// new one.
			BaseApp.mBMapMan.destroy();
			BaseApp.mBMapMan = null;
		}
		super.onDestroy();
	}

}
