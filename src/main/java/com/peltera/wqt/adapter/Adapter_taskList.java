/*
 * Fills task list rows with a task's title, creation time, type and status, and picks an icon from
 * the status. Rows are reused through a Holder stored in each view's tag, so only the first bind
 * of a row inflates it and looks up its views.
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
import com.peltera.wqt.model.Model_task;

import java.util.List;

/**
 *接收任务
 */
public class Adapter_taskList extends BaseAdapter {

	// ------------------------------------------------------ Instance variables
	private Context mContext;
	/**
	 * Held as passed in, so getCount and getView see the caller's later changes to the list.
	 */
	private List<Model_task> mlistdata ;
	// ---------------------------------------------------------- Class methods
	public Adapter_taskList(Context context, List<Model_task> list) {
		super();
		this.mContext = context;
		this.mlistdata = list;
	}

	@Override
	public int getCount() {
		return mlistdata.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if (convertView == null) 
		{
			// Passing the parent with attach set to false lets the row's layout attributes resolve
			// against the list without adding the row to it; the cast needs the layout root to be
			// a RelativeLayout.
			convertView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.tasklist_item, parent, false);
			holder = new Holder();
			holder.imgview_icon = (ImageView) convertView.findViewById(R.id.tasklist_item_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tasklist_item_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tasklist_item_time);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tasklist_item_type);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tasklist_item_status);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		
		// The icon test below calls equals on the literal, so a null Status matches neither case;
		// for any other status setImageResource is not called and the row keeps the icon it
		// already has, the layout default on a new row.
		Model_task taskModel = mlistdata.get(position);
		
		// 根据任务状态设置Icon
		if ("进行中".equals(taskModel.Status))
			holder.imgview_icon.setImageResource(R.drawable.task2);
		else if ("结束".equals(taskModel.Status))
			holder.imgview_icon.setImageResource(R.drawable.task1);

		holder.tv_title.setText(taskModel.Title);
		holder.tv_time.setText(taskModel.CreateTime);
		holder.tv_type.setText(taskModel.Type);
		holder.tv_status.setText(taskModel.Status);
		return convertView;
	}

	// -------------------------------------------------------- Nested Classes
	private class Holder {
		ImageView imgview_icon;
		TextView tv_title;
		TextView tv_time;
		TextView tv_type;
		TextView tv_status;
	}
}
