/*
 * Binds a list of Model_user entries to contact rows showing name, duty and phone number, with a
 * first-letter header above each run of names that share an initial. getView inflates or recycles
 * a row, caches its child views in a Holder, and fills them from the entry at that position. It
 * then calls setHolerFrist, which compares the pinyin initial of this entry with the previous one
 * to decide the header. Two buttons in each row start a phone call or an SMS to that entry's
 * number.
 */
package com.peltera.wqt.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.model.Model_user;
import com.peltera.wqt.util.Util_pinyin;

import java.util.List;

public class Adapter_companyContacts extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied, so the owner must notify the adapter after changing it.
	 */
	private List<Model_user> mlistdata = null;

	public Adapter_companyContacts(Context context, List<Model_user> listdata) {
		mContext = context;
		mlistdata = listdata;
	}

	@Override
	public int getCount() {
		return mlistdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Model_user; code that needs the entry must index the
		// list itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		Holder holder = null;
		// A new listener is built on every bind and captures this call's position, so a recycled
		// row's buttons act on the entry the row now shows.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.customer_contacts_imgbtn_phone:
						// ACTION_CALL dials at once, without the dialer screen, which Android only
						// permits when the app holds the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ mlistdata.get(position).phone));
						mContext.startActivity(intent);
						break;
					case R.id.customer_contacts_imgbtn_sms:
						// The smsto URI opens a messaging app with the number filled in, leaving
						// the text to the user.
						Uri smsToUri = Uri.parse("smsto:"+ mlistdata.get(position).phone);
						Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
						mContext.startActivity(mIntent);
						break;
					default:
						break;
				}
			}
		};
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.customer_contacts_item, parent, false);
			holder = new Holder();
			holder.tv_character = (TextView) convertView.findViewById(R.id.customer_contacts_character);
			holder.contact = (TextView) convertView.findViewById(R.id.customer_contacts_person);
			holder.duty = (TextView) convertView.findViewById(R.id.customer_contacts_company);
			holder.phone = (TextView) convertView.findViewById(R.id.customer_contacts_phone);
			holder.imgbtn_phone = (ImageButton) convertView.findViewById(R.id.customer_contacts_imgbtn_phone);
			holder.imgbtn_sms = (ImageButton) convertView.findViewById(R.id.customer_contacts_imgbtn_sms);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Model_user userModel = mlistdata.get(position);
		Log.i("temp", position + "position");
		setHolerFrist(position, holder);
		holder.contact.setText(userModel.UserName);
		holder.duty.setText(userModel.duty);
		holder.phone.setText(userModel.phone);
		holder.imgbtn_phone.setOnClickListener(clickListener);
		holder.imgbtn_sms.setOnClickListener(clickListener);
		return convertView;
	}
	private class Holder {
		TextView tv_character;
		TextView contact;
		TextView duty;
		TextView phone;
		ImageButton imgbtn_phone, imgbtn_sms;
	}
	/**
	 * Shows the header only when this entry's first pinyin letter differs from the previous
	 * entry's. Position 0 compares against "", so it always shows. A name whose pinyin starts with
	 * w after one starting with l shows w, and a second w hides it. Both branches set visibility
	 * because a recycled row keeps its last state. Headers only group correctly if the list is
	 * already ordered by that letter.
	 */
	private void setHolerFrist(int position, Holder holder){
		int previous_Index = position-1;
		String previous_letter = "";
		if(previous_Index >= 0){
			previous_letter = Util_pinyin.getPingYin(mlistdata.get(previous_Index).UserName).substring(0, 1);
		}
		String current_char = Util_pinyin.getPingYin(mlistdata.get(position).UserName).substring(0, 1);
		if(!previous_letter.equals(current_char)){
			holder.tv_character.setText(current_char);
			holder.tv_character.setVisibility(View.VISIBLE);
		}else{
			holder.tv_character.setVisibility(View.GONE);
		}
	}
}
