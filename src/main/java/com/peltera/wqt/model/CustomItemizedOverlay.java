/*
 * A marker overlay whose items are added one by one; a tap on item i shows a short toast with
 * customer i's name and contact person. Marker order must therefore match the order of the
 * customer list passed in.
 */
package com.peltera.wqt.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;

/**
 * 地图上的客户标注，第 i 项对应 customerList 的第 i 个客户
 */
public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlayItemList = new ArrayList<OverlayItem>();
	private Context mContext;
	private ArrayList<Model_customer> mCustomerList;

	public CustomItemizedOverlay(Drawable marker, Context context, ArrayList<Model_customer> customerList) {
		super(marker);
		this.mContext = context;
		this.mCustomerList = customerList;
	}

	public void addOverlay(OverlayItem item) {
		mOverlayItemList.add(item);
		// populate makes the base overlay read size and createItem again, so it is called after
		// every single addition.
		populate();
	}

	/**
	 * 点击标注显示客户名称和联系人
	 */
	@Override
	protected boolean onTap(int i) {
		// Looks the customer up by the marker's index, so more markers than customers makes this
		// throw.
		Model_customer customer = mCustomerList.get(i);
		Toast.makeText(mContext, customer.customerName + "\n联系人:" + customer.ContactPerson,
				Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlayItemList.get(i);
	}

	@Override
	public int size() {
		return mOverlayItemList.size();
	}
}
