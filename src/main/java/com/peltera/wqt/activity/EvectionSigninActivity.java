package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.Model_user;
import com.peltera.wqt.serverInterface.Server_signin;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出差签到：定位，反查地址，填备注，提交
 */
public class EvectionSigninActivity extends AbstractHeadActivity {

	private TextView		tv_address;
	private TextView		tv_time;
	private EditText		et_remark;				// 备注
	private Button			btn_submit;
	private ProgressDialog	mProgressDialogSend;

	private MKSearch		mKSearch;
	private boolean			hasLocation	= false;	// 是否已定位
	private boolean			searching	= false;	// 正在反查地址
	private double			latitude;
	private double			longitude;
	private String			address;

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
				mKSearch.reverseGeocode(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
			}
		}
	};

	private MKSearchListener	mSearchListener	= new MKSearchListener() {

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headViewInit();
		mainViewInit();
		mapManagerInit();
		mKSearch = new MKSearch();
		mKSearch.init(BaseApp.mBMapMan, mSearchListener);
	}

	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.evection_signin);
	}

	private void headViewInit() {
		textview_title.setText(R.string.signin_evection);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void mainViewInit() {
		mProgressDialogSend = new ProgressDialog(this);
		mProgressDialogSend.setMessage(getResources().getText(R.string.sendDataing));
		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogSend.setCancelable(true);

		tv_address = (TextView) findViewById(R.id.evection_signin_tv_address);
		tv_time = (TextView) findViewById(R.id.evection_signin_tv_time);
		et_remark = (EditText) findViewById(R.id.evection_signin_et_remark);
		btn_submit = (Button) findViewById(R.id.evection_signin_btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hasLocation) {
					Toast.makeText(EvectionSigninActivity.this, R.string.location_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				Model_user user = BaseApp.instance.getUserModel();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("UserId", user.UserId);
					jsonObject.put("AccountId", user.AccountID);
					// 地址还没反查到时发空串
					jsonObject.put("Address", address == null ? "" : address);
					jsonObject.put("Latitude", latitude);
					jsonObject.put("Longitude", longitude);
					jsonObject.put("Remark", et_remark.getText().toString().trim());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String jsonData = jsonObject.toString();
				mProgressDialogSend.show();
				MyConstant.EXECUTOR_SERVICE.execute(new Runnable() {
					@Override
					public void run() {
						Message msg = sendDataHandler.obtainMessage();
						msg.obj = Server_signin.evectionSignin(jsonData);
						sendDataHandler.sendMessage(msg);
					}
				});
			}
		});
	}

	/** 回复 "true&时间"，null 或不是 true 即失败 */
	private Handler	sendDataHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialogSend.dismiss();
			String[] result = (String[]) msg.obj;
			if (result == null || !"true".equals(result[0])) {
				Toast.makeText(EvectionSigninActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			} else {
				if (result.length > 1)
					tv_time.setText(result[1]);
				Toast.makeText(EvectionSigninActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
			}
		}
	};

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
		if (BaseApp.mBMapMan != null) {
			BaseApp.mBMapMan.destroy();
			BaseApp.mBMapMan = null;
		}
		super.onDestroy();
	}
}
