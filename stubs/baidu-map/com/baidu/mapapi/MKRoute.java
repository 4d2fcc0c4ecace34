/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKRoute: one straight leg from the start node to the end node. The distance (metres) is the
 * great-circle distance when both points are known, else 0; a() is the leg's instruction text.
 */
package com.baidu.mapapi;

public class MKRoute {

	private static final double EARTH_RADIUS = 6371000;

	private final GeoPoint start;
	private final GeoPoint end;
	private final int distance;
	private final String text;

	MKRoute(MKPlanNode startNode, MKPlanNode endNode) {
		start = startNode.pt;
		end = endNode.pt;
		distance = (start != null && end != null) ? distance(start, end) : 0;
		String from = isEmpty(startNode.name) ? "我的位置" : startNode.name;
		String to = isEmpty(endNode.name) ? "目的地" : endNode.name;
		String s = "从" + from + "到" + to;
		if (distance > 0) {
			s += "，约" + distance + "米";
		}
		text = s;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** 两点间的大圆距离，米 */
	private static int distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	/** 路段说明 */
	public String a() {
		return text;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	public int getDistance() {
		return distance;
	}
}
