/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKDrivingRouteResult: the answer of MKSearch.drivingSearch, one plan.
 */
package com.baidu.mapapi;

public class MKDrivingRouteResult {

	private final MKPlanNode start;
	private final MKRoutePlan plan;

	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		this.start = start;
		this.plan = plan;
	}

	public MKRoutePlan getPlan(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("plan " + index);
		}
		return plan;
	}

	public MKPlanNode getStart() {
		return start;
	}
}
