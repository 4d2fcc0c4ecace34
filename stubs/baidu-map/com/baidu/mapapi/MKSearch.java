/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKSearch: reverseGeocode hands on to android.location.Geocoder on a worker thread; the walking,
 * driving and transit searches answer with one plan whose single route runs straight from the
 * start node to the end node. Every answer reaches the listener on the main thread.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class MKSearch {

	private static final String TAG = "MKSearch";
	/** 错误码：0 成功 */
	private static final int ERROR_NONE = 0;
	private static final int ERROR_NETWORK = 2;
	private static final int ERROR_ROUTE_ADDR = 4;
	private static final int ERROR_NOT_FOUND = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private MKSearchListener listener;
	private int transitPolicy;

	public MKSearch() {
	}

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.context = manager.getApplication();
		this.listener = listener;
		return true;
	}

	public int setTransitPolicy(int policy) {
		transitPolicy = policy;
		return 0;
	}

	/** 经纬度转为地址，结果在 onGetAddrResult */
	public int reverseGeocode(final GeoPoint pt) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = null;
				int error;
				try {
					List<Address> list = new Geocoder(context).getFromLocation(
							pt.getLatitudeE6() / 1E6, pt.getLongitudeE6() / 1E6, 1);
					if (list == null || list.isEmpty()) {
						error = ERROR_NOT_FOUND;
					} else {
						info = addrInfo(list.get(0));
						error = ERROR_NONE;
					}
				} catch (Exception e) {
					Log.e(TAG, "reverseGeocode", e);
					error = ERROR_NETWORK;
				}
				final MKAddrInfo res = info;
				final int err = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetAddrResult(res, err);
					}
				});
			}
		}).start();
		return 0;
	}

	private static MKAddrInfo addrInfo(Address address) {
		MKAddrInfo info = new MKAddrInfo();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (address.getAddressLine(i) != null) {
				sb.append(address.getAddressLine(i));
			}
		}
		info.strAddr = sb.toString();
		MKGeocoderAddressComponent c = new MKGeocoderAddressComponent();
		c.city = address.getLocality();
		if (c.city == null) {
			c.city = address.getSubAdminArea();
		}
		if (c.city == null) {
			c.city = address.getAdminArea();
		}
		info.addressComponents = c;
		return info;
	}

	/** 起点和终点都要有名字或坐标 */
	private static boolean valid(MKPlanNode node) {
		return node != null && (node.pt != null || (node.name != null && node.name.length() > 0));
	}

	public int walkingSearch(String startCity, final MKPlanNode start, String endCity,
			final MKPlanNode end) {
		final boolean ok = valid(start) && valid(end);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					listener.onGetWalkingRouteResult(new MKWalkingRouteResult(start,
							new MKRoutePlan(new MKRoute(start, end))), ERROR_NONE);
				} else {
					listener.onGetWalkingRouteResult(null, ERROR_ROUTE_ADDR);
				}
			}
		});
		return 0;
	}

	public int drivingSearch(String startCity, final MKPlanNode start, String endCity,
			final MKPlanNode end) {
		final boolean ok = valid(start) && valid(end);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start,
							new MKRoutePlan(new MKRoute(start, end))), ERROR_NONE);
				} else {
					listener.onGetDrivingRouteResult(null, ERROR_ROUTE_ADDR);
				}
			}
		});
		return 0;
	}

	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		final boolean ok = valid(start) && valid(end);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					listener.onGetTransitRouteResult(new MKTransitRouteResult(start,
							new MKTransitRoutePlan(new MKRoute(start, end))), ERROR_NONE);
				} else {
					listener.onGetTransitRouteResult(null, ERROR_ROUTE_ADDR);
				}
			}
		});
		return 0;
	}
}
