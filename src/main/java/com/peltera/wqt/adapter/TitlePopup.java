/*
 * A focusable popup window that stacks one black TextView per added ActionItem vertically, in the
 * order they were added. Each row captures its index when added; a tap dismisses the popup first
 * and then reports that item and index to the listener, if one is set. Items can only be appended,
 * so captured indexes keep matching mActionItems.
 */
package com.peltera.wqt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.model.ActionItem;

import java.util.ArrayList;

/**
 * 标题栏右侧按钮弹出的菜单
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private LinearLayout mLayout;
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(width, height);
		mContext = context;
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(mLayout);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border));
		// With a background drawable set, being focusable and outside-touchable lets a touch
		// outside the window dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void addAction(ActionItem action) {
		// Read before the add, so it is the new item's index; the click callback uses it to fetch
		// the item back from mActionItems.
		final int position = mActionItems.size();
		mActionItems.add(action);
		TextView item = new TextView(mContext);
		item.setText(action.mTitle);
		item.setTextColor(Color.BLACK);
		item.setTextSize(18);
		item.setPadding(30, 20, 30, 20);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mItemOnClickListener != null)
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
			}
		});
		mLayout.addView(item);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		mItemOnClickListener = listener;
	}

	/** 显示在 anchor 下方 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
