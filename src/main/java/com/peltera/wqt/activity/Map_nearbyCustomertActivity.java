/*
 * Shows a map centred on the device and marks the customers near it. onCreate builds the title bar
 * and the map and seeds itude from GetLocation. A worker thread then asks Server_customer for
 * customers around itude, with 2500 as the last argument, and posts the list to
 * handler_getCustomers. The handler either adds a marker overlay or turns the right button into an
 * add-customer shortcut. Location updates on the shared BaseApp.mBMapMan run while the screen is
 * resumed, and onDestroy destroys that manager.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.peltera.wqt.R;
import com.peltera.wqt.model.CustomItemizedOverlay;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.model.Model_customerOverlay;
import com.peltera.wqt.model.Model_itude;
import com.peltera.wqt.serverInterface.Server_customer;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.GetLocation;

import java.util.ArrayList;

public class Map_nearbyCustomertActivity extends MapActivity {

	private MapView mapView = null;
	private MKSearch mKSearch = null;
	private MapController mMapController = null;
	/**
	 * Written by the location callback and read by the worker thread, so volatile makes each
	 * replacement visible to the query.
	 */
	private volatile Model_itude itude;
	Model_customerOverlay mCustomerOverlayModel = null;
	MKSearchListener mMKSearchListener = null;
	MKSearch mMKSearch = null;
	private BaseApp baseApp;
	private Button btn_right;
	private ProgressDialog mProgressDialogGet;
	private MyLocationOverlay mLocationOverlay = null;
	private GetLocation getLocation;
	private GeoPoint geoPoint_current;
	private Bundle bundle_from;
	/**
	 * Stays null until handler_getCustomers runs; the list button passes whatever it holds at tap
	 * time.
	 */
	private ArrayList<Model_customer> customerList = null;

	/**
	 * Each fix refreshes itude, so the later customer query uses the newest position instead of
	 * the one seeded in mapInit. A new fix is filled in before it replaces itude, so the query
	 * never reads one half set.
	 */
	private LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// A null fix is ignored, so itude and the map centre keep their last values.
			if (location != null) {
				Model_itude newItude = new Model_itude();
				newItude.latitude=Double.toString(location.getLatitude());
				newItude.longitude=Double.toString(location.getLongitude());
				itude = newItude;
				// The map takes integer microdegrees: 31.2304 degrees becomes 31230400.
				GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				mapView.getController().animateTo(pt);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView; setFeatureInt then fills it
		// after the content exists.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.mapselect);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_title);

		mProgressDialogGet = new ProgressDialog(this);
		mProgressDialogGet.setMessage("获取数据中···");
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogGet.setCancelable(true);
		headLayoutInit();
		// Hidden until the customer query answers, so the list screen cannot open while
		// customerList is still null.
		btn_right.setVisibility(View.INVISIBLE);
		mapInit();

		mProgressDialogGet.show();
		// Runs off the UI thread because the server call blocks. The 1500 ms sleep gives a
		// location fix time to replace itude before the query. The result goes back through
		// handler_getCustomers, also after an error, as no list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
					// obtainMessage reuses a pooled Message that already targets this handler.
					Message msg = handler_getCustomers.obtainMessage();
					msg.obj = Server_customer.GetAboutList(
							BaseApp.instance.getUserModel().UserId,
							itude.latitude, itude.longitude, 2500);
					handler_getCustomers.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
					// An empty message leaves obj null, which the handler treats like an empty
					// result.
					handler_getCustomers.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		// The manager can be null once onDestroy has cleared it, so the whole block is skipped.
		if (BaseApp.mBMapMan != null) {
			BaseApp.mBMapMan
					.getLocationManager()
					.requestLocationUpdates(
							mLocationListener);
			mLocationOverlay.enableMyLocation();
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
			BaseApp.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (BaseApp.mBMapMan != null) {
			BaseApp.mBMapMan.destroy();
			// Cleared so that the next mapInit or mapViewInit builds a fresh manager.
			BaseApp.mBMapMan = null;
		}
		super.onDestroy();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views.
	 */
	private Handler handler_getCustomers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj is either the list returned by GetAboutList or null after a failure.
			customerList = (ArrayList<Model_customer>) msg.obj;
			if (customerList == null || customerList.size() == 0) {
				Toast.makeText(Map_nearbyCustomertActivity.this, R.string.noCustomer, Toast.LENGTH_SHORT).show();
				btn_right.setText(R.string.add_customer);
				// Replaces the list listener, so on an empty result a tap opens
				// CustomerAddActivity instead.
				btn_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								getApplicationContext(),
								CustomerAddActivity.class);
						startActivity(intent);
					}
				});
				btn_right.setVisibility(View.VISIBLE);
			} else {
				btn_right.setVisibility(View.VISIBLE);
				addOverlay();
			}
			// Dismissed on both branches, so the spinner never outlives the answer.
			mProgressDialogGet.dismiss();
		}
	};

	private void addOverlay() {
		Drawable marker = getResources()
				.getDrawable(
						R.drawable.iconmarka_red);
		// An overlay marker needs bounds before it can be drawn; its intrinsic size is used
		// unchanged.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		CustomItemizedOverlay itemOverlay = new CustomItemizedOverlay(
				marker, this,customerList);
		// Items are added in the same order as customerList, with the name as title and the
		// contact person as snippet.
		for (Model_customer customerModel : customerList) {
			GeoPoint point = new GeoPoint(
					(int) (customerModel.Latitude * 1E6),
					(int) (customerModel.Longitude * 1E6));
			OverlayItem overlayItem = new OverlayItem(point,
					customerModel.customerName, customerModel.ContactPerson);
			itemOverlay.addOverlay(overlayItem);
		}
		// Added after the location overlay, so it is drawn above it.
		mapView.getOverlays().add(itemOverlay);
	}

	private void mapInit() {
		// One manager is shared by the map screens; it is created and initialised only when none
		// exists yet.
		if (BaseApp.mBMapMan == null) {
			BaseApp.mBMapMan = new BMapManager(getApplication());
			BaseApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY",
					new BaseApp.MyGeneralListener());
		}
		BaseApp.mBMapMan
				.getLocationManager()
				.requestLocationUpdates(
						mLocationListener);
		BaseApp.mBMapMan.start();

		// Binds this activity to the shared manager before the map view is looked up and
		// configured.
		super.initMapActivity(BaseApp.mBMapMan);
		mapView = (MapView) findViewById(R.id.mapSelect_view);
		mapView.setBuiltInZoomControls(true);
		mapView.setDrawOverlayWhenZooming(true);

		mMapController = mapView.getController();
		mMapController.setZoom(16);
		mLocationOverlay = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(mLocationOverlay);
		getLocation = new GetLocation();
		// The starting position, used by the query if no fix arrives within the 1500 ms wait.
		itude = getLocation.returnSItudeModel();
	}

	private void headLayoutInit() {
		TextView textview_title = (TextView) findViewById(R.id.main_title_textview_center);
		textview_title.setText(R.string.customer_nearby);
		textview_title.setVisibility(View.VISIBLE);
		Button button_back = (Button) findViewById(R.id.main_title_button_left);
		button_back.setText(R.string.app_back);
		button_back.setVisibility(View.VISIBLE);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map_nearbyCustomertActivity.this.finish();
			}
		});

		// Default action: open the nearby-customers list; the handler may later rebind this
		// button.
		btn_right = (Button) findViewById(R.id.main_title_button_right);
		btn_right.setText(R.string.list);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Map_nearbyCustomertActivity.this,
						CustomersNearbyActivity.class);
				Bundle bundle = new Bundle();
				// The bundle carries a one-element list whose element is customerList, under key
				// "list", with a "from" string naming CustomersNearbyActivity.
				ArrayList list = new ArrayList();
				list.add(customerList);
				bundle.putParcelableArrayList("list", list);
				bundle.putString("from", "CustomersNearbyActivity");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
