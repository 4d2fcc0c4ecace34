/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKTransitRouteResult: the answer of MKSearch.transitSearch, one plan.
 */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRouteResult {

	private final MKPlanNode start;
	private final List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();

	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan) {
		this.start = start;
		plans.add(plan);
	}

	public int getNumPlan() {
		return plans.size();
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plans.get(index);
	}

	public MKPlanNode getStart() {
		return start;
	}
}
