/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKSearch: reverseGeocode hands on to android.location.Geocoder on a worker thread; the walking,
 * driving and transit searches place a node given by name the same way, then answer with one
 * plan whose single route runs straight from the start node to the end node. Every answer
 * reaches the listener on the main thread.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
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
		// The policy is stored but no search here reads it, unlike the SDK, whose transit search
		// uses it to choose its plans.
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

	/**
	 * A node given only by a name is placed through Geocoder, the name within the city; false
	 * when the node has neither, or the name cannot be placed.
	 */
	private boolean place(String city, MKPlanNode node) throws IOException {
		if (node == null || (node.pt == null && (node.name == null || node.name.length() == 0))) {
			return false;
		}
		if (node.pt == null) {
			List<Address> list = new Geocoder(context).getFromLocationName(city + node.name, 1);
			if (list == null || list.isEmpty()) {
				return false;
			}
			node.pt = new GeoPoint((int) (list.get(0).getLatitude() * 1E6),
					(int) (list.get(0).getLongitude() * 1E6));
		}
		return true;
	}

	private interface Answer {
		void run(MKRoute route, int error);
	}

	/** Places both nodes on a worker thread; the answer gets the route, or null and the error. */
	private void search(final String startCity, final MKPlanNode start, final String endCity,
			final MKPlanNode end, final Answer answer) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int error;
				try {
					error = place(startCity, start) && place(endCity, end) ? ERROR_NONE : ERROR_ROUTE_ADDR;
				} catch (IOException e) {
					Log.e(TAG, "search", e);
					error = ERROR_NETWORK;
				}
				final int err = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						answer.run(err == ERROR_NONE ? new MKRoute(start, end) : null, err);
					}
				});
			}
		}).start();
	}

	public int walkingSearch(String startCity, final MKPlanNode start, String endCity,
			final MKPlanNode end) {
		search(startCity, start, endCity, end, new Answer() {
			@Override
			public void run(MKRoute route, int error) {
				listener.onGetWalkingRouteResult(route == null ? null
						: new MKWalkingRouteResult(start, new MKRoutePlan(route)), error);
			}
		});
		return 0;
	}

	public int drivingSearch(String startCity, final MKPlanNode start, String endCity,
			final MKPlanNode end) {
		search(startCity, start, endCity, end, new Answer() {
			@Override
			public void run(MKRoute route, int error) {
				listener.onGetDrivingRouteResult(route == null ? null
						: new MKDrivingRouteResult(start, new MKRoutePlan(route)), error);
			}
		});
		return 0;
	}

	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		search(city, start, city, end, new Answer() {
			@Override
			public void run(MKRoute route, int error) {
				listener.onGetTransitRouteResult(route == null ? null
						: new MKTransitRouteResult(start, new MKTransitRoutePlan(route)), error);
			}
		});
		return 0;
	}
}
