/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKAddrInfo: the answer of MKSearch.reverseGeocode.
 */
package com.baidu.mapapi;

public class MKAddrInfo {

	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
}
