/*
 * Shows a growing, paged list of tasks from Server_task. onCreate reads the launching extras to
 * choose customerId, sets up the header, starts the first fetch and binds list_task to the
 * adapter. Each fetch runs on a new thread and posts its result to handler_refreshNewList on the
 * main thread. That handler appends the page, advances pageIndex and clears loadMore on a short or
 * empty page. The scroll listener starts the next fetch when the list rests on its last row, and
 * tapping a row opens Task_detailsActivity with that task.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.adapter.Adapter_taskList;
import com.peltera.wqt.model.Model_task;
import com.peltera.wqt.serverInterface.Server_task;
import com.peltera.wqt.util.BaseApp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Task_listActivity extends AbstractHeadActivity {

	private ListView lv_taskList;
	/**
	 * The adapter's backing list. Pages are only appended, on the main thread, so a row position
	 * is also the index of its task here.
	 */
	private List<Model_task> list_task = new LinkedList<Model_task>();
	private ArrayList<Model_task> list_temp;
	private Adapter_taskList adapter_taskList;
	private TextView showPartSchedule;
	private TextView showAllSchedule;

	private ProgressDialog mProgressDialogGet;
	private Thread thread_getPageData;
	private PopupWindow popupWindow;
	/**
	 * Items asked for per request. A page with fewer items than this is taken as the last one.
	 */
	private int pageSize = 10;
	/**
	 * Counts pages received so far, so it is also the index of the next page to request. For
	 * example, after two full pages it is 2 and list_task holds 20 tasks.
	 */
	private int pageIndex = 0;
	private Bundle _bundle;
	private String from = "ScheduleActivity";
	/**
	 * Stays -1 unless the screen was opened from CustomerViewActivity, in which case the CustmerId
	 * extra replaces it.
	 */
	private int customerId = -1;
	/**
	 * Once false it never becomes true again. Reaching the end then shows a no-more-data toast
	 * instead of fetching.
	 */
	private	boolean loadMore = true;
	String listType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_bundle=this.getIntent().getExtras();
		// The extras and the ActivityFrom string must be present, or these calls fail. Any value
		// other than the two checked leaves customerId at -1.
		from=_bundle.getString("ActivityFrom");
		if (from.equals("MainActivity")){
			customerId=-1;
		}else if (from.equals("CustomerViewActivity")){
			customerId=_bundle.getInt("CustmerId");
		}
		
		headLayoutInit();
		// The fetch may start before setListView creates the adapter. Its handler runs on the main
		// thread only after onCreate returns, and by then adapter_taskList is set.
		getPageData();
		setListView();
	}
	
	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.task_list);
	}
	/*
	 * headLayout
	 */
	private void headLayoutInit()
	{		

		textview_title.setText(R.string.task_list);
		
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
	}

	private void setListView() {
		lv_taskList = (ListView) findViewById(R.id.lvSchedule);
		adapter_taskList = new Adapter_taskList(Task_listActivity.this, list_task);
		lv_taskList.setAdapter(adapter_taskList);

		lv_taskList.setCacheColorHint(0);//no background color while scrolling
		lv_taskList.setTextFilterEnabled(true);
		 
		lv_taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/*
			 * Opens the details of the tapped task
			 */
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent _intent = new Intent(Task_listActivity.this, Task_detailsActivity.class);
				Bundle _bundle = new Bundle();
				// Task_detailsActivity reads the task back under the class's simple name. This
				// needs Model_task to be Serializable.
				_bundle.putSerializable(Model_task.class.getSimpleName(), list_task.get(position));
				_intent.putExtras(_bundle);
				startActivity(_intent);
			}
		});
		
		// Loads the next page once the list comes to rest on its last item
		lv_taskList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastVisiblePosition = 0;
			private int lastVisiblePositionY = 0;
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Acts only when the last adapter item is on screen. For example, with 20
					// items that is position 19.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						View v = view.getChildAt(view.getChildCount() - 1);
						int[] location = new int[2];
						v.getLocationOnScreen(location);//position on the whole screen
						int y = location[1];
						
						// The stored position and screen Y of the last child stop the same resting
						// spot from firing twice. Once a new page grows the list or the offset
						// changes, it fires again.
						if (view.getLastVisiblePosition() != lastVisiblePosition || lastVisiblePositionY != y) {
							lastVisiblePosition = view.getLastVisiblePosition();
							lastVisiblePositionY = y;
							// A fetch starts only if more pages may exist and the previous fetch
							// thread has finished. The no-more-data toast shows only when no more
							// pages exist.
							if(loadMore && thread_getPageData.getState() == Thread.State.TERMINATED)
							{
								adapter_taskList.notifyDataSetChanged();
								getPageData();
							}
							else if(!loadMore)
								Toast.makeText(Task_listActivity.this, getResources().getText(R.string.list_nomoredata), Toast.LENGTH_LONG).show();
							return;
						}
					}
					// Clearing the stored spot whenever the list stops away from the end lets the
					// next arrival at the end trigger again.
					lastVisiblePosition = 0;
					lastVisiblePositionY = 0;
					return;
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			}
		});
	}

	@Override
	protected void onResume() {
		if(popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		super.onResume();
	}

	/*
	 * Loads the next page of tasks
	 */
	private void getPageData() 
	{
		// The dialog is cancelable and is dismissed by handler_refreshNewList once the page result
		// arrives.
		mProgressDialogGet = ProgressDialog.show(Task_listActivity.this,
				getResources().getText(R.string.app_wait),
				getResources().getText(R.string.getDataing), true, true);
		thread_getPageData = new Thread() {
			public void run() 
			{
				Message msg = handler_refreshNewList.obtainMessage();
				// pageIndex is read on the worker thread. The handler changes it only after this
				// result is posted, and a new fetch starts only after this thread has terminated.
				msg.obj = Server_task.GetList(BaseApp.instance.getUserModel().UserId, pageIndex,pageSize,customerId);
				handler_refreshNewList.sendMessage(msg);
			}
		};
		thread_getPageData.start();
	}

	/*
	 * Receives a loaded page
	 */
	final Handler handler_refreshNewList = new Handler() {
		public void handleMessage(Message msg) 
		{
			list_temp = (ArrayList<Model_task>) msg.obj;
			// A null or empty page ends paging. For example, with exactly 20 tasks, pages 0 and 1
			// are full, page 2 comes back empty, and the no-data toast shows.
			if(list_temp == null || list_temp.size() == 0)
			{
				loadMore = false;
				Toast.makeText(Task_listActivity.this, getResources().getText(R.string.nodata), Toast.LENGTH_LONG).show();
			}
			else
			{
				Log.i("strResult", list_temp.toString());
				// For example, with 23 tasks, page 2 returns 3 items, which is fewer than 10.
				// loadMore turns false and pageIndex becomes 3.
				if(list_temp.size() < pageSize)
					loadMore = false;
				list_task.addAll(list_temp);
				pageIndex ++;//next page
			}
			// The refresh and the dismiss run on both branches, so the dialog never outlives a
			// finished fetch.
			adapter_taskList.notifyDataSetChanged();
			mProgressDialogGet.dismiss();
		}
	};
	
	/*
	 * Shows the filter popup menu
	 */
	private void popoFilterMenu()
	{
      
        LayoutInflater layoutInflater= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View menuViews = layoutInflater.inflate(R.layout.popupwindow_task, null,true);
        
        showPartSchedule = (TextView)menuViews.findViewById(R.id.popup_text_Part);
        showPartSchedule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(Task_listActivity.this,R.string.schedule_list_showPart,5000).show();
				popupWindow.dismiss();
			}
		});
        showAllSchedule = (TextView)menuViews.findViewById(R.id.popup_text2);
        showAllSchedule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(Task_listActivity.this,R.string.schedule_list_showAll,5000).show();
				popupWindow.dismiss();
			}
		});
       
		popupWindow = new PopupWindow(menuViews,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_bg_gray));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(findViewById(R.id.parent),Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
		popupWindow.update();
	}
	
}
