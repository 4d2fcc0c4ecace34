/*
 * Stands in for Android's Geocoder under Robolectric: isPresent always reports a geocoder, reverse
 * lookups always return one address built from the point itself, and name lookups read the shared
 * static places map, which tests must fill before calling.
 */
package com.peltera.wqt;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's Geocoder finds nothing unless each instance is primed; this one answers every
 * point with an address in 深圳市 that names the point, so reverse geocoding has a result, and
 * places the names a test puts in places. Use with @Config(shadows = GeocoderShadow.class).
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
	/** Name (with its city) to latitude and longitude. */
	static final Map<String, double[]> places = new HashMap<String, double[]>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locale.CHINA);
		// Locale.US keeps the decimal separator a dot; with four decimals, 22.54321 prints as
		// 22.5432.
		address.setAddressLine(0, String.format(Locale.US, "深圳市福田区(%.4f,%.4f)", latitude, longitude));
		address.setLocality("深圳市");
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return Collections.singletonList(address);
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		// An unknown name gives an empty list, never null; maxResults is ignored, as in
		// getFromLocation.
		double[] point = places.get(locationName);
		if (point == null)
			return Collections.emptyList();
		Address address = new Address(Locale.CHINA);
		// Each entry holds latitude first, then longitude.
		address.setLatitude(point[0]);
		address.setLongitude(point[1]);
		return Collections.singletonList(address);
	}
}
