/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKTransitRoutePlan: routes (walking legs) and lines (rides), route0, line0, route1, ...
 * The stand-in's plans hold one route and no line.
 */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRoutePlan {

	private final List<MKRoute> routes = new ArrayList<MKRoute>();
	private final List<MKLine> lines = new ArrayList<MKLine>();

	MKTransitRoutePlan(MKRoute route) {
		routes.add(route);
	}

	public int getNumRoute() {
		return routes.size();
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}

	public MKLine getLine(int index) {
		return lines.get(index);
	}

	public int getDistance() {
		int d = 0;
		for (MKRoute r : routes) {
			d += r.getDistance();
		}
		return d;
	}
}
