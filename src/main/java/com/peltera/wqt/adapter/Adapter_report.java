/*
 * Binds Model_report entries to report rows showing title, time, customer and salesman. getView
 * inflates each row once through the activity's inflater, keeps its four text views in a Holder
 * tag, and on each bind rewrites them from the entry at that position.
 */
package com.peltera.wqt.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.model.Model_report;

import java.util.List;

public class Adapter_report extends BaseAdapter {
	private List<Model_report> mlistdata = null;
	/**
	 * The Activity is kept only to reach its LayoutInflater in getView.
	 */
	private Activity activity = null;
	public Adapter_report(Activity activity, List<Model_report> list_report) {
		mlistdata = list_report;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return mlistdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Model_report.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			// Inflated with no parent, unlike the other adapters here, so the row's root layout
			// attributes are not resolved against the list.
			convertView = activity.getLayoutInflater().inflate(R.layout.report_item_simple, null);
			holder = new Holder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.reportitem_details_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.reportitem_details_time);
			holder.tv_customer = (TextView) convertView.findViewById(R.id.reportitem_details_customer);
			holder.tv_salesman = (TextView) convertView.findViewById(R.id.reportitem_details_salesman);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Model_report reportHistoryModle = mlistdata.get(position);
		// Each field is set on every bind, so a recycled row shows only the current report.
		holder.tv_title.setText(reportHistoryModle.ReportTittle);
		holder.tv_time.setText(reportHistoryModle.reportTime);
		holder.tv_customer.setText(reportHistoryModle.ReportCustomer);
		holder.tv_salesman.setText(reportHistoryModle.salesman);
		return convertView;
	}

	private class Holder {
		TextView tv_title, tv_time, tv_customer, tv_salesman;
	}
}
