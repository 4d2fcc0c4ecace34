/*
 * Binds Model_customer entries to contact rows showing each customer's contact person, company
 * name and phone, with a first-letter header above each run of contacts sharing an initial.
 * getView recycles rows through a Holder tag and fills them from the entry at that position. It
 * then calls setHolerFrist, which compares the pinyin of this entry's ContactPerson with the
 * previous one. Two buttons per row start a call or an SMS to the entry's Phone. It reuses the
 * customer_contacts_item layout and ids, so it shares a row design with the company contact list.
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
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.util.Util_pinyin;

import java.util.List;

public class Adapter_customerContacts extends BaseAdapter {
	private Context mContext;
	private List<Model_customer> mlistdata = null;

	public Adapter_customerContacts(Context context, List<Model_customer> listdata) {
		mContext = context;
		mlistdata = listdata;
	}

	@Override
	public int getCount() {
		return mlistdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Model_customer; callers index the list for the
		// entry.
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
		// Rebuilt on each bind so it captures the current position; a recycled row's buttons then
		// target the customer now shown, not the one first bound.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.customer_contacts_imgbtn_phone:
						// ACTION_CALL places the call directly, with no dialer screen, and Android
						// only allows this with the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ mlistdata.get(position).Phone));
						mContext.startActivity(intent);
						break;
					case R.id.customer_contacts_imgbtn_sms:
						// smsto opens a messaging app addressed to the number, with the body left
						// empty for the user.
						Uri smsToUri = Uri.parse("smsto:"+ mlistdata.get(position).Phone);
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
			// The view id named company shows customerName here.
			holder.customerName = (TextView) convertView.findViewById(R.id.customer_contacts_company);
			holder.phone = (TextView) convertView.findViewById(R.id.customer_contacts_phone);
			holder.imgbtn_phone = (ImageButton) convertView.findViewById(R.id.customer_contacts_imgbtn_phone);
			holder.imgbtn_sms = (ImageButton) convertView.findViewById(R.id.customer_contacts_imgbtn_sms);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Model_customer customer = mlistdata.get(position);
		Log.i("temp", position + "position");
		setHolerFrist(position, holder);
		holder.contact.setText(customer.ContactPerson);
		holder.customerName.setText(customer.customerName);
		holder.phone.setText(customer.Phone);
		holder.imgbtn_phone.setOnClickListener(clickListener);
		holder.imgbtn_sms.setOnClickListener(clickListener);
		return convertView;
	}
	private class Holder {
		TextView tv_character;
		TextView contact;
		TextView customerName;
		TextView phone;
		ImageButton imgbtn_phone, imgbtn_sms;
	}
	/**
	 * Headers here are keyed on ContactPerson, not the customer name. Position 0 has no row above
	 * and shows its header, unless its contact person is empty and so has no letter. An equal
	 * letter hides the header with GONE.
	 */
	private void setHolerFrist(int position, Holder holder){
		// Only position 0 has no row above it; previous_letter stays "" there.
		int previous_Index = position-1;
		String previous_letter = "";
		if(previous_Index >= 0){
			previous_letter = Util_pinyin.getPingYin(mlistdata.get(previous_Index).ContactPerson);
			// An empty pinyin string gives "" here instead of calling substring on it, so two
			// neighbours without a letter compare equal and the lower one's header is hidden.
			previous_letter = previous_letter.length() == 0 ? "" : previous_letter.substring(0, 1);
		}
		String current_char = Util_pinyin.getPingYin(mlistdata.get(position).ContactPerson);
		current_char = current_char.length() == 0 ? "" : current_char.substring(0, 1);
		// With contacts whose pinyin starts with c, c, then d, the rows show c, hidden, d. Both
		// branches set visibility because recycled rows keep the last state.
		if(!previous_letter.equals(current_char)){
			holder.tv_character.setText(current_char);
			holder.tv_character.setVisibility(View.VISIBLE);
		}else{
			holder.tv_character.setVisibility(View.GONE);
		}
	}
}
