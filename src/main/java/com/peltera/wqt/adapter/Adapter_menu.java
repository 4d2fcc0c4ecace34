/*
 * Binds a list of MenuInfo entries to rows inflated from main_tablelayout_item, each showing the
 * entry's imgsrc drawable and its title. The adapter keeps the caller's list itself, so later
 * changes to that list change what getCount and getView report.
 */
package com.peltera.wqt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.model.MenuInfo;

import java.util.List;

/**
 * 菜单弹出框的 Adapter，每项一个图标和文字
 */
public class Adapter_menu extends BaseAdapter {
	private Context mContext;
	private List<MenuInfo> mList;

	public Adapter_menu(Context context, List<MenuInfo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its image and text are set again, so every
		// row must come from this one layout.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_tablelayout_item, parent, false);
		MenuInfo info = mList.get(position);
		((ImageView) convertView.findViewById(R.id.main_tablelayout_imageview)).setImageResource(info.imgsrc);
		((TextView) convertView.findViewById(R.id.main_tablelayout_textview)).setText(info.title);
		return convertView;
	}
}
