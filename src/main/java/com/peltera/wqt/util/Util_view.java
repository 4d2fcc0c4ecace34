/*
 * View helpers: sizing a ListView so all rows show without scrolling, the screen width through
 * BaseApp.instance, and a spinner filled from an array resource.
 */
package com.peltera.wqt.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

public class Util_view {

	/** 按各行高度之和设定 ListView 的高度 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Both specs 0 mean UNSPECIFIED, so each row measures at its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
		// Dividers lie only between rows: three rows of 50 px with a 2 px divider give 150 + 2*2 =
		// 154 px. With no rows the result is minus one divider height.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** 屏幕宽度(px) */
	public static int getScreenWidth() {
		return BaseApp.instance.getResources().getDisplayMetrics().widthPixels;
	}

	/** 用数组资源填充 Spinner */
	public static void setSpinnerAdapter(Spinner spinner,
			ArrayAdapter<CharSequence> adapter, int arrayResId) {
		adapter = ArrayAdapter.createFromResource(spinner.getContext(), arrayResId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
}
