/*
 * Lists the current user's business-trip applications page by page and opens the details screen
 * for a tapped row. getPageData fetches page pageIndex of pageSize rows on a new thread and hands
 * the result to handler_refreshNewList on the main thread. The handler appends the rows to
 * list_evectionApply, advances pageIndex and clears loadMore once a short or empty page arrives.
 * The scroll listener calls getPageData again when scrolling stops at a new spot, the previous
 * fetch has finished and loadMore is still set.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.adapter.Adapter_evectionApplyList;
import com.peltera.wqt.model.Model_evectionApply;
import com.peltera.wqt.serverInterface.Server_evection;
import com.peltera.wqt.util.BaseApp;

import java.util.ArrayList;

import org.json.JSONException;

public class EvectionApplyHistoryActivity  extends AbstractHeadActivity{
	private String 	activityName = EvectionApplyHistoryActivity.class.getSimpleName();
	/*init data*/
	private ListView 	listView;
	private ProgressDialog mProgressDialogGet = null;
	private Thread 		thread_getPageData;
	private Adapter_evectionApplyList 		adapter_evectionApplyList;
	private ArrayList<Model_evectionApply> 			list_temp;
	private ArrayList<Model_evectionApply> list_evectionApply = new ArrayList<Model_evectionApply>();
	private boolean 	loadMore 	= true;			//是否加载更多
	/**
	 * Counts the pages already loaded and is the next page asked for: after two full pages of 10
	 * it is 2.
	 */
	private int 		pageIndex	= 0;			//初始化服务器页码
	private int 		pageSize	= 10;			//每页显示数据的个数
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headLayoutInit();
		// getPageData runs before setListView creates the adapter. This works because the
		// handler's message can only be handled after onCreate returns on the main thread, by
		// which time the adapter exists.
		getPageData();
		setListView();
	}
	/**
	 * @Title: headLayoutInit
	 * @Description: 初始化头视图
	 */
	private void headLayoutInit() {
		textview_title.setText(R.string.apply_history);
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * @Title: setListView
	 * @Description: 初始化listView组件
	 */
	private void setListView() {
		listView = (ListView) findViewById(R.id.evection_apply_history_listview);
		adapter_evectionApplyList = new Adapter_evectionApplyList(this, list_evectionApply);
		listView.setAdapter(adapter_evectionApplyList);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent _intent = new Intent(EvectionApplyHistoryActivity.this,EvectionApplyDetailsActivity.class);
				Bundle _bundle = new Bundle();
				// list_evectionApply is the adapter's backing list, so position picks the same row
				// the user tapped.
				_bundle.putSerializable(Model_evectionApply.class.getSimpleName(), list_evectionApply.get(position));
				_intent.putExtras(_bundle);
				startActivity(_intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastVisiblePosition = 0, lastVisiblePositionY = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// On each stop, the screen y of the last visible row is compared with the
					// previous stop. A new page is asked for when the position or y changed.
					View v = view.getChildAt(view.getChildCount() - 1);
					int[] location = new int[2];
					v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
					int y = location[1];
					// If the last stop matched this one, both values are reset to 0 below, so
					// stopping at the same spot again counts as a change on the next idle.
					if (view.getLastVisiblePosition() != lastVisiblePosition || lastVisiblePositionY != y) {
						lastVisiblePosition = view.getLastVisiblePosition();
						lastVisiblePositionY = y;
						// Only one fetch runs at a time: a new page is asked for only after the
						// previous thread has reached TERMINATED.
						if(loadMore&&thread_getPageData.getState() == Thread.State.TERMINATED){
							adapter_evectionApplyList.notifyDataSetChanged();
							getPageData();
						}else if(!loadMore){
							Toast.makeText(EvectionApplyHistoryActivity.this, EvectionApplyHistoryActivity.this.getResources().getText(R.string.list_nomoredata), Toast.LENGTH_LONG).show();
						}
						
						
						break;
					}
					lastVisiblePosition = 0;
					lastVisiblePositionY = 0;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2,
					int arg3) {

			}

		});
	}
	
	private void getPageData() {
		mProgressDialogGet = new ProgressDialog(EvectionApplyHistoryActivity.this);
		mProgressDialogGet.setMessage(getResources().getText(R.string.getDataing));
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogGet.setCancelable(true);
		mProgressDialogGet.show();
		thread_getPageData = new Thread() {
			@Override
			public void run() {
				Message msg = handler_refreshNewList.obtainMessage();
				try {
					// On JSONException msg.obj stays null, which the handler treats like an empty
					// page.
					msg.obj = Server_evection.BusinessTrip_GetByUserId(BaseApp.instance.getUserModel().UserId,pageIndex,pageSize);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler_refreshNewList.sendMessage(msg);
			}

		};
		thread_getPageData.start();
	}
	private Handler handler_refreshNewList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			list_temp = (ArrayList<Model_evectionApply>) msg.obj;
			// A null or empty page ends paging, and a page shorter than pageSize is still added
			// but also ends it. Example: 10 rows give pageIndex 1 with loadMore still true, and a
			// following 4 rows give pageIndex 2 with loadMore false.
			if (list_temp == null || list_temp.size() == 0) {
				loadMore = false;
				Toast.makeText(EvectionApplyHistoryActivity.this, getResources().getText(R.string.nodata),Toast.LENGTH_LONG).show();
			} else {
				if(list_temp.size() <pageSize){
					loadMore = false;
				}
				list_evectionApply.addAll(list_temp);
				pageIndex += 1;
			}
			adapter_evectionApplyList.notifyDataSetChanged();// 刷新
			mProgressDialogGet.dismiss();
		};
	};
	
	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.evection_apply_history);
	}
}
