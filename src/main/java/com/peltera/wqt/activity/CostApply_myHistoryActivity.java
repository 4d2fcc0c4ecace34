/*
 * Shows the current user's expense applications as a list that grows one page at a time as the
 * user scrolls. onCreate starts a background fetch of page 0 and then builds the list. Each fetch
 * runs on a new Thread and posts its result to handler_refreshNewList on the main thread. That
 * handler appends the page, advances pageIndex and decides whether more pages remain. The scroll
 * listener starts the next fetch only when the bottom is reached, loadMore is still true and the
 * previous fetch thread has terminated.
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
import com.peltera.wqt.adapter.Adapter_costApplyList;
import com.peltera.wqt.model.Model_cost;
import com.peltera.wqt.serverInterface.Server_cost;
import com.peltera.wqt.util.BaseApp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class CostApply_myHistoryActivity extends AbstractHeadActivity{
	
	private ListView listView;
	private Adapter_costApplyList adapter_costApplyList;
	/**
	 * The adapter wraps this same list object and new pages are only appended to it, never swapped
	 * in, so notifyDataSetChanged is enough to show new rows.
	 */
	private List<Model_cost> list_costApply = new LinkedList<Model_cost>();
	private ProgressDialog mProgressDialogGet;
	private ArrayList<Model_cost> list_temp;
	/**
	 * Zero-based number of the next page to request. It advances only after a non-empty page
	 * arrives, so an empty or failed fetch asks for the same page again.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Cleared once a page comes back empty or shorter than pageSize. While it is false, reaching
	 * the bottom shows a no-more-data toast instead of fetching.
	 */
	private boolean loadMore = true;
	/**
	 * The most recent fetch thread. Its TERMINATED state is the gate for the next request, so
	 * fetches do not overlap; it is set in onCreate before any scroll event can read it.
	 */
	private Thread thread_getPageData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mProgressDialogGet = new ProgressDialog(this);
		mProgressDialogGet.setMessage(getResources().getText(R.string.getDataing));
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogGet.setCancelable(true);
        
        headLayoutInit();
        // Starting the fetch before setListView creates the adapter works because the reply is
        // handled on the main thread only after onCreate returns, and the adapter exists by then.
        getPageData();

        setListView();
       
    }
    
    
    private void headLayoutInit(){
		textview_title.setText(R.string.my_apply);
		bt_left.setText(R.string.app_back);
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    
    private void setListView(){
    	// 设置listview
    	listView = (ListView) findViewById(R.id.cost_apply_myhistory_listview);
    	adapter_costApplyList = new Adapter_costApplyList(this, list_costApply);
    	listView.setAdapter(adapter_costApplyList);
    	listView.setCacheColorHint(0);
    	listView.setTextFilterEnabled(true);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			// 点击后跳转到明细界面
    			Intent _intent;
    			Bundle _bundle;
    			_intent = new Intent(CostApply_myHistoryActivity.this,
    					CostApplyDetailsActivity.class);
    			_bundle = new Bundle();
    			// The whole selected record is passed under its class's simple name, so the
    			// details screen must read it with that same key.
    			_bundle.putSerializable(Model_cost.class.getSimpleName(),
    					list_costApply.get(position));
    			_intent.putExtras(_bundle);
    			startActivity(_intent);
    		}
    	});
    	// 滚动到底部时加载下一页
    	listView.setOnScrollListener(new AbsListView.OnScrollListener() {
    		
    		// Last item position and on-screen Y seen at the previous idle check, so coming to
    		// rest at the same bottom spot twice does not load twice. Both reset to 0 whenever the
    		// bottom is not reached.
    		private int lastVisiblePosition = 0, lastVisiblePositionY = 0;
    		
    		@Override
    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    			switch (scrollState) {
    			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
    				// 最后一项是否可见
    				if (view.getLastVisiblePosition() == view.getCount() - 1) {
    					// The last child view is that final item, and its screen Y distinguishes a
    					// new resting position from an unchanged one.
    					View v = view.getChildAt(view.getChildCount() - 1);
    					int[] location = new int[2];
    					v.getLocationOnScreen(location);
    					int y = location[1];
    					if (view.getLastVisiblePosition() != lastVisiblePosition
    							|| lastVisiblePositionY != y) {
    						lastVisiblePosition = view.getLastVisiblePosition();
    						lastVisiblePositionY = y;
    						// 当滚到最后一项，且移到底
    						if (loadMore && thread_getPageData.getState() == Thread.State.TERMINATED) {
    							adapter_costApplyList.notifyDataSetChanged();
    							getPageData();
    						} else if (!loadMore) {
    							Toast.makeText(
    									CostApply_myHistoryActivity.this,
    									getResources().getText(
    											R.string.list_nomoredata),
    											Toast.LENGTH_LONG).show();
    							
    						}
    						// Returning keeps the positions just saved. Falling through would
    						// reset them to 0, and the next idle event at the same spot would fire
    						// again.
    						return;
    					}
    				}
    				lastVisiblePosition = 0;
    				lastVisiblePositionY = 0;
    				break;
    			}
    		}
    		
    		@Override
    		public void onScroll(AbsListView view, int firstVisibleItem,
    				int visibleItemCount, int totalItemCount) {}
    	});
    }
    
    private void getPageData() {
    	mProgressDialogGet.show();
    	// 用多线程进行数据传输
    	thread_getPageData = new Thread() {
    		@Override
    		public void run() {
    			// obtainMessage ties the message to the handler with a null obj. If parsing
    			// throws, the handler receives null and treats it as an empty page.
    			Message msg = handler_refreshNewList.obtainMessage();
    			try {
    				// pageIndex and pageSize are read on this worker thread. pageIndex changes
    				// only in the handler, after this message has been delivered.
    				msg.obj = Server_cost
    						.Expense_GetByUserId(BaseApp.instance
    								.getUserModel().UserId, pageIndex, pageSize);
    			} catch (JSONException e) {
					e.printStackTrace();
				}
    			handler_refreshNewList.sendMessage(msg);
    		}
    	};
    	thread_getPageData.start();
    }
    
    /**
     * Created during field setup on the main thread, so handleMessage runs on the UI thread and
     * may touch the list and views.
     */
    private Handler handler_refreshNewList = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			list_temp = (ArrayList<Model_cost>) msg.obj;
			if (list_temp == null || list_temp.size() == 0) {
				loadMore = false;
				Toast.makeText(CostApply_myHistoryActivity.this,
						getResources().getText(R.string.nodata),
						Toast.LENGTH_LONG).show();
				
			} else {
				// A short page means there is nothing further. With pageSize 10, a reply of 7
				// items is appended and paging stops. A reply of 10 items moves pageIndex from 0
				// to 1 and keeps loadMore true.
				if(list_temp.size() < pageSize){
					loadMore = false;
				}
				list_costApply.addAll(list_temp);
				pageIndex = pageIndex + 1;
			}
			adapter_costApplyList.notifyDataSetChanged();
			// Reached in both branches, so the spinner shown by getPageData always closes.
			mProgressDialogGet.dismiss();
		}
	};
	
	
	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.cost_apply_myhistory);		
	}

}
