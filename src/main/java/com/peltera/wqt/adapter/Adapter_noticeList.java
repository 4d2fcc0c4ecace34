/*
 * Binds Model_notice entries to notice rows showing title, sender and time, with an icon chosen
 * from each notice's boolean Notice_Status. getView inflates a row once, keeps its views in a
 * Holder tag, and on every bind rewrites all four views from the entry at that position, so
 * recycled rows never show stale content.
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
import com.peltera.wqt.model.Model_notice;

import java.util.List;

public class Adapter_noticeList extends BaseAdapter {
	private Context mContext;
	private List<Model_notice> mListdata = null;

	public Adapter_noticeList(Context context, List<Model_notice> listdata) {
		mContext = context;
		mListdata = listdata;
	}

	@Override
	public int getCount() {
		return mListdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Model_notice.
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
			// Inflating against parent without attaching keeps the root's layout params valid for
			// the list while the ListView adds the row itself.
			convertView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.notice_list_item, parent, false);
			holder = new Holder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.noticelist_item_noticeTitle_content);
			holder.tv_sender = (TextView) convertView.findViewById(R.id.noticelist_item_noticeFrom_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.noticelist_item_noticeTime_content);
			// The image id is named readstatus and is driven only by Notice_Status below.
			holder.imgview_state = (ImageView) convertView.findViewById(R.id.noticelist_item_readstatus);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Model_notice noticeModel = mListdata.get(position);
		holder.tv_title.setText(noticeModel.Notice_Title);
		holder.tv_sender.setText(noticeModel.Notice_From);
		holder.tv_time.setText(noticeModel.Notice_Time);
		// true shows sms3 and false shows sms2; since the field is a primitive boolean there is no
		// null case, and both branches set an image so recycled rows are always overwritten.
		if (noticeModel.Notice_Status) {
			holder.imgview_state.setImageResource(R.drawable.sms3);
		} else {
			holder.imgview_state.setImageResource(R.drawable.sms2);
		}
		return convertView;
	}
	private class Holder {
		TextView tv_title, tv_sender, tv_time;
		ImageView imgview_state;
	}

}
