/*
 * Binds sign-in history entries to list rows, filling the time, customer and address text and
 * showing or hiding a record icon and a photo. Rows are recycled through a Holder kept in each
 * view's tag, so every bound view is set again on each call. The caller sets the busy flag while
 * the list scrolls, and getView then hides photos instead of starting loads through the shared
 * ImageLoader.
 */
package com.peltera.wqt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.imgcache.ImageLoader;
import com.peltera.wqt.model.Model_signinHistory;

import java.util.List;

public class Adapter_singinHistory extends BaseAdapter {

	// ------------------------------------------------------ Instance variables
	private List<Model_signinHistory> mlistdata ;
	/**
	 * Kept as a Context but cast back to Activity in getView when a row is inflated; the
	 * constructor only accepts an Activity, so that cast holds.
	 */
	private Context mContext;
	private ImageLoader mImageLoader;

	
	private boolean mBusy = false;// 标志当前屏幕是否在滚动
	
	// ---------------------------------------------------------- Class methods
	public Adapter_singinHistory(Activity context, List<Model_signinHistory> mlistdata) {
		super();
		this.mlistdata = mlistdata;
		this.mContext = context;
		// Built from the same Activity, one per adapter; getImageLoader returns this same
		// instance.
		mImageLoader = new ImageLoader(context);
	}

	/**
	 * Read only at bind time: rows bound while busy is true keep their photo hidden until getView
	 * runs for them again.
	 */
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}
	
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	/**
	 * The list is held as passed in, not copied, so later changes the caller makes to it are what
	 * getCount and getView see.
	 */
	public int getCount() {
		return mlistdata.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if (convertView == null) 
		{
			// Inflated with a null parent, unlike Adapter_taskList, which passes the parent with
			// attach set to false.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.signin_history_item, null); 
			holder = new Holder();
			
			holder.tv_signinTime = (TextView) convertView.findViewById(R.id.signin_history_tv_signinTime);
			holder.tv_signinCustomer = (TextView) convertView.findViewById(R.id.signin_history_tv_signinCustomer);
			holder.tv_signinPlace = (TextView) convertView.findViewById(R.id.signin_history_tv_signinPlace);
			holder.imgbtn_img = (ImageView) convertView.findViewById(R.id.signin_history_imgview_img);
			holder.imgbtn_record = (ImageView) convertView.findViewById(R.id.signin_history_imgview_record);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		
		// position must be below getCount(), the list size, or get throws.
		Model_signinHistory signinHistoryModle = mlistdata.get(position);
		
		holder.tv_signinTime.setText(signinHistoryModle.siginTime);
		holder.tv_signinCustomer.setText(signinHistoryModle.siginCustomer);
		holder.tv_signinPlace.setText(signinHistoryModle.siginAddress);
		
		// 判断是否加载了录音
		if (signinHistoryModle.soundRecordUrl != null)
			holder.imgbtn_record.setVisibility(View.VISIBLE);
		else
			holder.imgbtn_record.setVisibility(View.GONE);
		
		// Only URLs containing "http" are loaded, and only when the list is not scrolling. Otherwise
		// the image is hidden, so a reused row shows no earlier entry's image.
		if (signinHistoryModle.imageUrl != null && signinHistoryModle.imageUrl.contains("http") && !mBusy) {
			holder.imgbtn_img.setVisibility(View.VISIBLE);
			mImageLoader.DisplayImage(signinHistoryModle.imageUrl, holder.imgbtn_img,
					false);
		} else {
			holder.imgbtn_img.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	// -------------------------------------------------------- Nested Classes
	private class Holder {
		TextView tv_signinTime;
		TextView tv_signinCustomer;
		TextView tv_signinPlace;
		ImageView imgbtn_img;
		ImageView imgbtn_record;
	}

}
