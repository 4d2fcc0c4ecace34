/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKGeneralListener: network and key errors of BMapManager. The stand-in never reports one.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
