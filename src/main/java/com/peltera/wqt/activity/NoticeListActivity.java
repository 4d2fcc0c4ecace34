/*
 * Shows the current user's notices as a paged list loaded from the server, filtered by reply
 * state. getNoticeList starts a worker thread that fetches page pageIndex of pageSize items for
 * the current flag. The thread posts the result, tagged with its thread id, to
 * handler_refreshNewList on the main thread. The handler appends the page to list_notice, advances
 * pageIndex and clears loadMore on a short or empty page. Stopping the scroll at the bottom loads
 * the next page. Picking a filter in the popup, or coming back from NoticeViewActivity with
 * RESULT_OK, changes flag and calls reset, which empties the list and starts again from page 0.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.adapter.Adapter_noticeList;
import com.peltera.wqt.model.Model_notice;
import com.peltera.wqt.serverInterface.Server_notice;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

import java.util.ArrayList;
import java.util.List;

public class NoticeListActivity extends AbstractHeadActivity {

	//类内的变量
		private ListView lvNotice;//通知列表对象
		/**
		 * Wraps list_notice itself, so rows added or cleared there show up only after
		 * notifyDataSetChanged.
		 */
		private Adapter_noticeList myListAdapter;//通知列表Adapter
		/**
		 * Built anew on each popoFilterMenu call and null until the first one, which onResume
		 * checks.
		 */
		private PopupWindow popupWindow;//选择框
		
		//选择框内的View
		private TextView showAllNotice;//显示全部通知
		private TextView showPartNotice;//显示未回复
		private TextView showReadNotice;//显示已回复
		
		//定义全局变量，以便传递查询类型给获取通知列表接口
		private final int ALL = -1;//全部通知
		/**
		 * These values go unchanged as the last argument of Server_notice.getNoticeList.
		 */
		private final int NOTREAD = 0;//查询未回复通知
		private final int READ = 1;//查询已经回复的通知		
		
		
		/**
		 * Changed by the filter popup, and forced to ALL by onActivityResult; the worker thread
		 * reads it when it runs.
		 */
		private int flag = NOTREAD;//默认显示未回复通知
		private List<Model_notice> list_temp;//临时集合
		private ProgressDialog mProgressDialogGet = null;//进度条
		private List<Model_notice> list_notice = new ArrayList<Model_notice>();//通知集合
		/**
		 * Cleared when a page comes back with fewer than pageSize items or none; only reset sets
		 * it back to true.
		 */
		private boolean loadMore = true;//是否加载更多
		/**
		 * Zero-based and raised only after a non-empty page arrives; after two full pages of 10 it
		 * is 2, so the next request asks for items 20 to 29.
		 */
		private int pageIndex = 0;//获取通知列别所要的页号
		private int pageSize = 10;//每次加载的通知列表长度
		/**
		 * Replaced on every load. The scroll listener reads its state to avoid starting a second
		 * load while one is running, and the handler drops the result of any other thread.
		 */
		private Thread thread_getPageData;//加载服务器通知线程

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			headLayoutInit();//头部布局初始化
			
			//初始化查询获取中进度条
			mProgressDialogGet = new ProgressDialog(this);//创建进度条提示框，记得传入上下文，实例化
			mProgressDialogGet.setMessage(this.getResources().getText(R.string.getDataing));//setMessage为设置进度条文字
			mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);//STYLE_HORIZONTAL:水平 STYLE_SPINNER:旋轉
			mProgressDialogGet.setCancelable(true);//ture：点返回键消失 false:点返回键不消失	
			
			lvNotice = (ListView) findViewById(R.id.lvNotice);
			// Starting the load before the adapter exists works because the handler's message is
			// processed on the main thread only after onCreate returns, by which time
			// myListAdapter is set.
			getNoticeList();
			
			myListAdapter = new Adapter_noticeList( this, list_notice );
			lvNotice.setAdapter( myListAdapter );//并且为listview绑定适配器
			// A cache color hint of 0 is transparent.
			lvNotice.setCacheColorHint(0);
			//listview属性setTextFilterEnabled，其作用就是:在重载过滤器时同时重载本listview驱动的列表数据，
			//更加人性化来说呢，就是在你输入字时可进行筛选功能。 
			lvNotice.setTextFilterEnabled(true);// 过滤
			lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					Intent _intent = new Intent(NoticeListActivity.this,
							NoticeViewActivity.class);
					Bundle _bundle = new Bundle();
					// list_notice indexes must match adapter positions. Model_notice has to be
					// Serializable to go into the Bundle.
					_bundle.putSerializable("NoticeModel", list_notice.get(position));
					_intent.putExtras(_bundle);
					startActivityForResult(_intent, MyConstant.REQUEST_CODE0);					
				}

			});
			
			lvNotice.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				// The bottom position and screen Y that last triggered a load; both go back to 0
				// whenever the list stops away from the bottom.
				private int lastVisiblePosition = 0, lastVisiblePositionY = 0; 
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) 
				{
					switch (scrollState){  
		                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  // 当不滚动时  
		                    // 判断滚动到底部  
		                    if (view.getLastVisiblePosition() == (view.getCount() - 1)){  
		                        //获取最后一个可见view的位置  
		                    	
		                    	View v = view.getChildAt(view.getChildCount()-1);  
		                        int[] location = new int[2];  
		                        v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标  
		                        int y = location[1];
		                        
		                        // A new position or a new Y coordinate makes a new trigger. Stopping
		                        // again at the same bottom does nothing.
		                        if (view.getLastVisiblePosition() != lastVisiblePosition || lastVisiblePositionY != y)
		                        {
		                        	//第一次拖动到底部   
		                            lastVisiblePosition = view.getLastVisiblePosition();
		                            lastVisiblePositionY = y;   
		                            // thread_getPageData is never null here, because onCreate
		                            // already started one load. A load that is still running also
		                            // leads to the "no more data" toast below.
		                            if(loadMore && thread_getPageData.getState() == Thread.State.TERMINATED)
		                            {	
		                            	myListAdapter.notifyDataSetChanged();
		                            	getNoticeList();
		                            	return;
		                            }
		                            Toast.makeText(NoticeListActivity.this, 
		                            		NoticeListActivity.this.getResources().getText(R.string.list_nomoredata), Toast.LENGTH_LONG).show();
		                            return;
		                        }         
		                    }  
		                    // Also reached when the list stops again at the same bottom position
		                    // and Y. That second stop does nothing but resets the memory, so a
		                    // third stop there triggers a load again.
		                    lastVisiblePosition = 0;
	                     	lastVisiblePositionY = 0;
		                    break;  
		                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  
		                    break;  
		                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
		                    break;  
		            } 					
				}

			});		
		}
		
	    /**
	    * 头部布局初始化
	    * */
	    private void headLayoutInit()
	    {
	        // textview_title, bt_left and bt_right come from AbstractHeadActivity. Back finishes
	        // the screen, and the right button opens the filter popup.
	        textview_title.setText(R.string.notice_list);
	        
	        bt_left.setOnClickListener(new View.OnClickListener()
	        {

				@Override
				public void onClick(View v) {
					finish();
				}
	        	
	        });     
	        
	        //设置右侧按钮为可见
	        bt_right.setVisibility(View.VISIBLE);
	        bt_right.setText(R.string.filter);
	        bt_right.setOnClickListener(new View.OnClickListener()
	        {

				@Override
				public void onClick(View v) {
					popoFilterMenu();
				}
	        	
	        });	        
	    }
	    
	    /**
	    * 过滤通知列表
	    * */
	    View.OnClickListener filterListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{

				// An unknown id leaves flag unchanged, but the popup is still closed and the list
				// is still reloaded.
				switch (v.getId()) 
				{
				case R.id.notice_popup_text_Part:					
					Toast.makeText(NoticeListActivity.this, R.string.notice_list_showPart, 3000).show();
					flag = NOTREAD;
					break;
				case R.id.notice_popup_text_read:					
					Toast.makeText(NoticeListActivity.this, R.string.notice_list_showRead, 3000).show();
					flag = READ;
					break;
				case R.id.notice_popup_text_all:
					Toast.makeText(NoticeListActivity.this, R.string.notice_list_showAll, 3000).show();
					flag = ALL;
					break;

				default:
					break;
				}
				
				// Every click reloads from page 0, even choosing the filter that is already
				// active.
				popupWindow.dismiss();				
				reset();//重新加载数据
			}

	     };
	     
	     /**
	    * 选择框
	    * */
	    private void popoFilterMenu() {
	    	
	    	//获取过滤选择框布局的视图
			View menuView = ((LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.notice_alert_dialog_filter_layout, null, true);
			
			
			// The views are inflated fresh for each popup, so these fields always point at the
			// most recent one.
			this.showPartNotice = (TextView) menuView.findViewById(R.id.notice_popup_text_Part);
			this.showReadNotice = (TextView) menuView.findViewById(R.id.notice_popup_text_read);
			this.showAllNotice = (TextView) menuView.findViewById(R.id.notice_popup_text_all);
			
			this.showPartNotice.setOnClickListener(filterListener);
			this.showReadNotice.setOnClickListener(filterListener);
			this.showAllNotice.setOnClickListener(filterListener);
			
			
			// 创建PopupWindow实例,宽度占满,高度自适应
			popupWindow = new PopupWindow(menuView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			
			popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_bg_gray));
			
			popupWindow.setAnimationStyle(R.style.PopupAnimation); //设置pop显示和隐藏动画    
						
			//显示PopupWindow
			popupWindow.showAtLocation(
					findViewById(R.id.lvNotice),
					Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			popupWindow.update();

		}
	    
	    @Override
	    protected void onResume() 
	    {  
	        // Closes a popup left open, for example after returning from NoticeViewActivity.
	        if (popupWindow != null) 
	        {  
	            if (popupWindow.isShowing()) 
	            {  
	            	popupWindow.dismiss();  
	            }  
	        }  
	        super.onResume();  
	    }    
	    
	    //通知线程
	    private void getNoticeList() 
	    { 
	    	// Shown for every page load and dismissed by handler_refreshNewList or onDestroy.
	    	mProgressDialogGet.show();//启动进度条
		    
	    	// A new thread for each load. The shared fields it reads are taken when run starts,
	    	// not when the thread is created.
	    	thread_getPageData = new Thread(){
				 
				public void run() 
				{
					Message msg = handler_refreshNewList.obtainMessage();
					// The handler compares this id with the id of the current thread_getPageData.
					msg.arg1 = (int) getId();//标记是哪个线程的结果
					// 按页获取指定用户的通知列表
					msg.obj = Server_notice.getNoticeList(BaseApp.instance.getUserModel().UserId, 
							pageIndex, pageSize, flag);
					handler_refreshNewList.sendMessage(msg);
				  }
			};
			
			thread_getPageData.start(); 
	 	}
	    
	    Handler handler_refreshNewList = new Handler()
		{  
	        public void handleMessage(Message msg) 
	        {  
	        	// The result of a load that reset() replaced while it ran belongs to the old query.
	        	if (msg.arg1 != (int) thread_getPageData.getId())
	        		return;
	        	// A null or empty result ends paging for this query without changing pageIndex.
	        	list_temp = (ArrayList<Model_notice>) msg.obj;
	        	if(list_temp == null || list_temp.size() == 0)
	        	{
	        		loadMore = false;
	        		Toast.makeText(NoticeListActivity.this, "没有数据", Toast.LENGTH_LONG).show();
	        	}else{
	        		
	        		// With pageSize 10 and 7 items returned, the 7 are appended, pageIndex
	        		// advances, and loadMore becomes false.
	        		if(list_temp.size() < pageSize)//判断是否有更多数据
	        			loadMore = false;	//没有更多数据，设置为不加载更多
	        		
	        		//将序列化数据中的数据加入到list集合中
	        		list_notice.addAll(list_temp);
	        		pageIndex++;						
	        	}
	        	// A result dropped by the id check returns before this point, so the dialog stays
	        	// up until the replacing load finishes.
	        	myListAdapter.notifyDataSetChanged();
	        	mProgressDialogGet.dismiss(); //关闭更新进度提示框        		
	        }
			
		};
	    
	    /**
	     * 重新检索数据
	     * */
	    private void reset()
	    {
	    	// The old thread may still finish, but its result is ignored because
	    	// thread_getPageData now refers to the new thread.
	    	pageIndex = 0;//获取通知列别所要的页号
	    	loadMore = true;//新的查询允许继续加载更多
	    	//每次重置都应该要清空通知列表数组
	    	list_notice.clear();
	    	// Notifies before reloading so the old rows disappear while the new query runs.
	    	myListAdapter.notifyDataSetChanged();
    		getNoticeList();	    			    		
	    }
		
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) 
		{
			// NoticeViewActivity returns RESULT_OK after a successful reply, so the list switches
			// to all notices and reloads from page 0.
			if (resultCode == RESULT_OK && requestCode == MyConstant.REQUEST_CODE0)
			{
				//初始化更新通知数据的初始条件
				flag = ALL;

				reset();
			}
		}

		@Override
		protected void setContentViewServer() 
		{
			// Hook from AbstractHeadActivity that supplies this screen's layout.
			setContentView(R.layout.notice_list);
		}	

		@Override
		protected void onDestroy()
		{
			// A load still running would dismiss the dialog after its window is gone.
			mProgressDialogGet.dismiss();
			super.onDestroy();
		}

}
