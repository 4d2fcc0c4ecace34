/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKGeocoderAddressComponent: the parts of a reverse-geocoded address.
 */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {

	public String city;
}
