/*
 * Shows each element as a CheckBox labelled with its String.valueOf text and keeps the checked
 * states in a boolean array indexed by position. The boxes themselves ignore clicks, so the object
 * must also be set as the list's OnItemClickListener for a row click to flip the flag and the box.
 * getSelectItem hands out that same live array.
 */
package com.peltera.wqt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

/**
 * 多选列表的 Adapter，点击一行切换其选中状态
 */
public class Adapter_multipleChoice<T> extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context mContext;
	private List<T> mList;
	private boolean[] mFlags;
	private int mCheckboxRes;

	/** flagArray 为 null 时全部不选 */
	public Adapter_multipleChoice(Context context, List<T> list, boolean[] flagArray, int checkboxDrawableRes) {
		mContext = context;
		mList = list;
		// A passed array is used and changed in place, so the caller sees every toggle; it must be
		// at least as long as the list, or getView and onItemClick throw for the later positions.
		mFlags = flagArray != null ? flagArray : new boolean[list.size()];
		mCheckboxRes = checkboxDrawableRes;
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
		CheckBox checkBox = (CheckBox) convertView;
		// Boxes are built in code once and then recycled, which is why text and checked state are
		// set again for every position below.
		if (checkBox == null) {
			checkBox = new CheckBox(mContext);
			checkBox.setButtonDrawable(mCheckboxRes);
			// 由列表的点击来切换
			checkBox.setFocusable(false);
			checkBox.setClickable(false);
			checkBox.setPadding(60, 20, 20, 20);
		}
		checkBox.setText(String.valueOf(mList.get(position)));
		checkBox.setChecked(mFlags[position]);
		return checkBox;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// view is the row's CheckBox, because getView returns the box itself as the whole row.
		mFlags[position] = !mFlags[position];
		((CheckBox) view).setChecked(mFlags[position]);
	}

	public boolean[] getSelectItem() {
		return mFlags;
	}
}
