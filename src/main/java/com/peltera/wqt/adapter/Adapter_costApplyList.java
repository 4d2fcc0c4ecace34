/*
 * Binds Model_cost entries to cost-application rows showing the applied sum, status, application
 * time, applicant and purpose, plus an icon chosen from the status. getView inflates a row once,
 * keeps its child views in a Holder stored as the row's tag, and on each bind rewrites every field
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
import com.peltera.wqt.model.Model_cost;

import java.util.List;

public class Adapter_costApplyList extends BaseAdapter {
	private Context mContext;
	private List<Model_cost> mListdata = null;

	public Adapter_costApplyList(Context context, List<Model_cost> listdata) {
		mContext = context;
		mListdata = listdata;
	}

	@Override
	public int getCount() {
		return mListdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the Model_cost, so callers index the list for the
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
		if (convertView == null) {
			// Passing parent with false lets the root's layout params be built for the list while
			// leaving the adding of the row to the ListView.
			convertView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.cost_apply_list_item, parent, false);
			holder = new Holder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.costapplylist_item_title);
			holder.tv_status = (TextView) convertView.findViewById(R.id.costapplylist_item_status);
			holder.tv_time = (TextView) convertView.findViewById(R.id.costapplylist_item_tv_applytime);
			holder.tv_applyPerson = (TextView) convertView.findViewById(R.id.costapplylist_item_salesman);
			holder.tv_purpose = (TextView) convertView.findViewById(R.id.costapplylist_item_purpose);
			holder.img_state = (ImageView) convertView.findViewById(R.id.costapplylist_item_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Model_cost model_costApply = mListdata.get(position);
		// applySum fills the view held as tv_title, so the row's headline is the amount.
		holder.tv_title.setText(model_costApply.applySum);
		holder.tv_status.setText(model_costApply.status);
		holder.tv_time.setText(model_costApply.applyTime);
		holder.tv_applyPerson.setText(model_costApply.applyPerson);
		holder.tv_purpose.setText(model_costApply.purpose);
		// The literal is the receiver, so a null status takes the else branch instead of throwing.
		// Only an exact match gets money4; every other status gets money5. Both branches set an
		// image so a recycled row never keeps the previous icon.
		if ("审批通过".equals(model_costApply.status)) {
			holder.img_state.setImageResource(R.drawable.money4);
		} else {
			holder.img_state.setImageResource(R.drawable.money5);
		}
		return convertView;
	}
	private class Holder {
		TextView tv_title, tv_time, tv_status, tv_applyPerson, tv_purpose;
		ImageView img_state;
	}
}
