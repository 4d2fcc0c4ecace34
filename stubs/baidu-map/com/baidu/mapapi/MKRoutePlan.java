/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKRoutePlan: a walking or driving plan; the stand-in's plans hold a single route.
 */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKRoutePlan {

	private final List<MKRoute> routes = new ArrayList<MKRoute>();

	MKRoutePlan(MKRoute route) {
		routes.add(route);
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
