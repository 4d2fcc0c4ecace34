/*
 * Wraps a transit route search result, copying each plan into an array and working out, for each
 * plan, a text description, a distance and a title of line names joined by arrows. All of this
 * runs in the constructor, so the getters only index arrays sized to the plan count.
 */
package com.peltera.wqt.model;

import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;

/**
 * 批量公交的方案
 */
public class RouteTransitResult {

	public MKTransitRouteResult m_transitroute = null;
	MKTransitRoutePlan m_transitRoutePlan[] = null;
	String bustitle[] = null;
	String routedescripe[] = null;
	Float distance[] = null;
	int m_routenum;
	int m_routeplannum;
	int m_linenum;

	public RouteTransitResult(MKTransitRouteResult route) {
		m_transitroute = route;
		// Every array is sized by this count, so the getters accept indexes from 0 to the count
		// minus one.
		m_routeplannum = m_transitroute.getNumPlan();
		m_transitRoutePlan = new MKTransitRoutePlan[m_routeplannum];
		routedescripe = new String[m_routeplannum];
		distance = new Float[m_routeplannum];
		bustitle = new String[m_routeplannum];
		for (int j = 0; j < m_routeplannum; j++) {
			m_transitRoutePlan[j] = route.getPlan(j);
		}
		getRoutePlanDesc();
	}

	public String[] getbustitle() {
		return bustitle;
	}

	public MKTransitRoutePlan getMKTransitRoutePlan(int index) {
		return m_transitRoutePlan[index];
	}

	public Float getDistance(int index) {
		return distance[index];
	}

	public String getRouteDescripe(int index) {
		return routedescripe[index];
	}

	private void getRoutePlanDesc() {
		for (int j = 0; j < m_routeplannum; j++) {
			routedescripe[j] = "";
			distance[j] = (float) m_transitroute.getPlan(j).getDistance();
			int i;
			for (i = 0; i < m_transitroute.getPlan(j).getNumRoute() - 1; i++) {
				routedescripe[j] += m_transitroute.getPlan(j).getRoute(i)
						.a();
				routedescripe[j] += "\n";
				routedescripe[j] += m_transitroute.getPlan(j).getLine(i)
						.a();
				routedescripe[j] += "\n";
			}
			routedescripe[j] += m_transitroute.getPlan(j).getRoute(i)
					.a();
			routedescripe[j] += "\n";
		}

		for (int j = 0; j < m_routeplannum; j++) {
			bustitle[j] = "";
			for (int i = 0; i < m_transitroute.getPlan(j).getNumLines(); i++) {
				String temp = m_transitroute.getPlan(j).getLine(i)
						.getTitle();
				int index = temp.indexOf("(");
				// 去掉标题中括号及之后的部分
				String lineName = index >= 0 ? temp.substring(0, index) : temp;
				bustitle[j] += lineName;
				bustitle[j] += "-->";
			}
			// For a plan with lines A and B the title ends up as "A-->B-->目的地".
			bustitle[j] += "目的地";
		}
	}
}
