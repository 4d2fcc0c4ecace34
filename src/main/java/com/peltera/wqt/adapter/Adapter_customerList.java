/*
 * Binds Model_customer entries to customer rows showing name, contact person, phone, area and
 * salesman. When the flag is false it also shows a first-letter header above each run of names
 * sharing a pinyin initial. getView inflates rows once, keeps child views in a Holder tag, and on
 * each bind fills them from the entry at that position. When flag is false it calls setHolerFrist,
 * which compares this entry's customerName initial with the previous entry's.
 */
package com.peltera.wqt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.util.Util_pinyin;

import java.util.List;

public class Adapter_customerList extends BaseAdapter {
	private Context mContext;
	private List<Model_customer> mlistdata = null;
	/**
	 * Defaults to false through the two-argument constructor, which turns headers on; true skips
	 * all header handling.
	 */
	private boolean flag;
	
	public Adapter_customerList(Context context, List<Model_customer> listdata) {
		mContext = context;
		mlistdata = listdata;
	}
	public Adapter_customerList(Context context, List<Model_customer> listdata, boolean flag) {
		mContext = context;
		mlistdata = listdata;
		this.flag = flag;
	}
	@Override
	public int getCount() {
		return mlistdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Model_customer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.customer_list_item, parent, false);
			holder = new Holder();
			holder.tv_character = (TextView) convertView.findViewById(R.id.character);
			holder.customerName = (TextView) convertView.findViewById(R.id.customeritem_customerName);
			holder.customerContact = (TextView) convertView.findViewById(R.id.customeritem_customerContact);
			holder.phone = (TextView) convertView.findViewById(R.id.customeritem_phone);
			holder.area = (TextView) convertView.findViewById(R.id.customeritem_address);
			holder.salesman = (TextView) convertView.findViewById(R.id.customeritem_salesman);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Model_customer customer = mlistdata.get(position);
		// With flag true the header view is never touched, so it keeps the state the layout
		// inflates it with; flag is fixed per adapter, so no row carries header state from a
		// headed list.
		if(!flag){
			setHolerFrist(position, holder);
		}
		holder.customerName.setText(customer.customerName);
		// Concatenation writes "null" after the label for a missing contact or phone.
		holder.customerContact.setText("联系人:"+customer.ContactPerson);
		holder.phone.setText("电话:"+customer.Phone);
		holder.area.setText(customer.areaName);
		holder.salesman.setText(customer.userName);
		return convertView;
	}
	private class Holder {
		TextView tv_character;
		TextView customerName;
		TextView customerContact;
		TextView phone;
		TextView area;
		TextView salesman;
	}
	/**
	 * Keyed on customerName, not the contact person. Position 0 compares against "" and so always
	 * shows its header. Names whose pinyin starts with a, a, b show a, hidden, b. Both branches
	 * set visibility because recycled rows keep their last state, and grouping holds only if the
	 * list is ordered by that letter.
	 */
	private void setHolerFrist(int position, Holder holder){
		int previous_Index = position-1;
		String previous_letter = "";
		if(previous_Index >= 0){
			previous_letter = Util_pinyin.getPingYin(mlistdata.get(previous_Index).customerName).substring(0, 1);
		}
		String current_char = Util_pinyin.getPingYin(mlistdata.get(position).customerName).substring(0, 1);
		if(!previous_letter.equals(current_char)){
			holder.tv_character.setText(current_char);
			holder.tv_character.setVisibility(View.VISIBLE);
		}else{
			holder.tv_character.setVisibility(View.GONE);
		}
	}
}
