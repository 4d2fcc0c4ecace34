/*
 * Binds Model_evectionApply entries to trip-application rows showing the route, the travel dates,
 * the application time, the applicant and the reason, plus an icon chosen from the status. getView
 * inflates each row once, caches its views in a Holder tag, and on each bind rewrites every field
 * from the entry at that position.
 */
package com.peltera.wqt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.model.Model_evectionApply;

import java.util.List;

public class Adapter_evectionApplyList extends BaseAdapter {
	private Context mContext;
	private List<Model_evectionApply> mListdata = null;

	public Adapter_evectionApplyList(Context context, List<Model_evectionApply> listdata) {
		mContext = context;
		mListdata = listdata;
	}

	@Override
	public int getCount() {
		return mListdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Model_evectionApply.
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
		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.evection_apply_list_item, parent, false);
			holder = new Holder();
			// The view named tv_title is bound to the place id and shows the route, not a title
			// field.
			holder.tv_title = (TextView) convertView.findViewById(R.id.evectionapplylist_item_evectionPlace);
			holder.tv_date = (TextView) convertView.findViewById(R.id.evectionapplylist_item_tv_date);
			holder.tv_applyTime = (TextView) convertView.findViewById(R.id.evectionapplylist_item_tv_applytime);
			holder.tv_applyPerson = (TextView) convertView.findViewById(R.id.evectionapplylist_item_applyPerson);
			holder.tv_reason = (TextView) convertView.findViewById(R.id.evectionapplylist_item_reason);
			holder.img_state = (ImageView) convertView.findViewById(R.id.evectionapplylist_item_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Model_evectionApply model_evectionApply = mListdata.get(position);
		// Joins both ends with an arrow, so a start of A and an end of B reads "A--->B"; a null
		// end becomes the text "null".
		holder.tv_title.setText(model_evectionApply.startPlace+"--->"+model_evectionApply.endPlace);
		// Built the same way from startTime and endTime, showing the span as one string.
		holder.tv_date.setText(model_evectionApply.startTime+"--->"+model_evectionApply.endTime);
		holder.tv_applyTime.setText(model_evectionApply.applyTime);
		holder.tv_applyPerson.setText(model_evectionApply.applyPerson);
		holder.tv_reason.setText(model_evectionApply.reason);
		// The literal is the receiver, so a null status safely falls to plane1; only an exact
		// match to the literal gets plane2. Setting an image in both branches stops a recycled row
		// keeping the previous icon.
		if ("审批通过".equals(model_evectionApply.status)) {
			holder.img_state.setImageResource(R.drawable.plane2);
		} else {
			holder.img_state.setImageResource(R.drawable.plane1);
		}
		return convertView;
	}
	private class Holder {
		TextView tv_title, tv_date, tv_applyTime, tv_reason, tv_applyPerson;
		ImageView img_state;
	}
}
