/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * BMapManager: holds the application and the MKLocationManager. The key is not checked;
 * destroy() removes every location listener still registered.
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {

	private final Application application;
	private final MKLocationManager locationManager;
	private MKGeneralListener generalListener;

	public BMapManager(Application application) {
		this.application = application;
		this.locationManager = new MKLocationManager(application);
	}

	/**
	 * The listener is stored but never called here, whereas the real SDK reports key-check results
	 * to it.
	 */
	public boolean init(String strKey, MKGeneralListener listener) {
		generalListener = listener;
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
		locationManager.removeAll();
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	Application getApplication() {
		return application;
	}
}
