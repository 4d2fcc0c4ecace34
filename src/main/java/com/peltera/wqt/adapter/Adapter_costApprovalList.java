/*
 * Binds Model_cost entries to approval rows showing the approved sum, the original sum, the
 * approver and the approval time. getView inflates each row once, keeps its four text views in a
 * Holder tag, and on every bind rewrites them from the entry at that position. Three of the fields
 * are prefixed with fixed Chinese labels.
 */
package com.peltera.wqt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.model.Model_cost;

import java.util.List;

public class Adapter_costApprovalList extends BaseAdapter {
	private Context mContext;
	private List<Model_cost> mListdata = null;

	public Adapter_costApprovalList(Context context, List<Model_cost> listdata) {
		mContext = context;
		mListdata = listdata;
	}

	@Override
	public int getCount() {
		return mListdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Model_cost at it.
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
			convertView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.cost_approval_list_item, parent, false);
			holder = new Holder();
			// The view id named title holds the approved amount, and the id named actualmoney
			// holds the original sum.
			holder.tv_approvalMoney = (TextView) convertView.findViewById(R.id.costapprovallist_item_title);
			holder.tv_originalMoney = (TextView) convertView.findViewById(R.id.costapprovallist_item_actualmoney);
			holder.tv_person = (TextView) convertView.findViewById(R.id.costapprovallist_item_tv_person);
			holder.tv_time = (TextView) convertView.findViewById(R.id.costapprovallist_item_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Model_cost model_costApply = mListdata.get(position);
		// String concatenation turns a null field into the text "null" after the label rather than
		// throwing.
		holder.tv_approvalMoney.setText("报销款:"+model_costApply.approvalSum);
		holder.tv_originalMoney.setText("原借款:"+model_costApply.originalSum);
		holder.tv_person.setText(model_costApply.approvalPerson);
		holder.tv_time.setText("报销时间:"+model_costApply.approvalTime);
		return convertView;
	}
	private class Holder {
		TextView tv_approvalMoney, tv_originalMoney, tv_time, tv_person;
	}
}
