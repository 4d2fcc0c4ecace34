/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKPlanNode: a route end, given by a point or by a name.
 */
package com.baidu.mapapi;

public class MKPlanNode {

	public GeoPoint pt;
	public String name;

	public MKPlanNode() {
	}
}
