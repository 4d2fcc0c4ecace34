/*
 * Nothing comes through the intent. The list depends on the static
 * Map_searchRouteActivity.routeResult being filled before this screen opens. One row map per plan
 * feeds a SimpleAdapter.
 */
package com.peltera.wqt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.RouteTransitResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公交方案列表。Lists the plans of Map_searchRouteActivity.routeResult; a tap reopens
 * Map_searchRouteActivity with action "Map_busRouteResult" and the plan's "index".
 */
public class Map_busRouteResult extends AbstractHeadActivity {

	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headLayoutInit();
		setListView();
	}

	private void headLayoutInit() {
		textview_title.setText("公交方案");
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setListView() {
		// Read once while the screen is built; the rows do not follow later changes to the static.
		RouteTransitResult routeResult = Map_searchRouteActivity.routeResult;
		List<Map<String, Object>> list_plan = new ArrayList<Map<String, Object>>();
		// 每个方案一行：标题、换乘说明、距离
		for (int i = 0; i < routeResult.getbustitle().length; i++) {
			// The plan count is the length of getbustitle(). The description and distance of plan
			// i are fetched with the same index.
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", routeResult.getbustitle()[i]);
			item.put("descripe", routeResult.getRouteDescripe(i));
			// Distance is truncated to whole metres, so 1234.8 shows as 约1234米.
			item.put("distance", "约" + routeResult.getDistance(i).intValue() + "米");
			list_plan.add(item);
		}

		listView = (ListView) findViewById(R.id.map_busroute_result_listview);
		// Keys and view ids pair by position: title, descripe and distance fill the three
		// TextViews in that order.
		listView.setAdapter(new SimpleAdapter(this, list_plan,
				R.layout.map_busroute_result_item,
				new String[] { "title", "descripe", "distance" },
				new int[] { R.id.map_busroute_result_item_tv_title,
						R.id.map_busroute_result_item_tv_descripe,
						R.id.map_busroute_result_item_tv_distance }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Map_busRouteResult.this,
						Map_searchRouteActivity.class);
				intent.setAction("Map_busRouteResult");
				// The row position equals the plan index because rows were added in plan order.
				intent.putExtra("index", position);
				startActivity(intent);
				// Finishing here means going back from the route screen does not return to this
				// list.
				finish();
			}
		});
	}

	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.map_busroute_result);
	}
}
