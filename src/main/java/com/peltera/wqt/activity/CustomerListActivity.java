/*
 * Shows all of the signed-in user's customers, sorted with MyComparator.comparator_customerName,
 * with a filter panel and a scroll hint letter. onCreate starts a thread that fetches the list
 * with empty province and city, sorts it and posts it to handler_getCustomers. That handler
 * installs the adapter and only then attaches the scroll listener that reads customerList. The
 * filter button toggles a panel: its first entry opens CustomerFilterByAreaActivity and its second
 * shows a toast. While the panel is visible, a row tap closes it instead of opening details.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.adapter.Adapter_customerList;
import com.peltera.wqt.adapter.OnScrollListener_charHint;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.model.Model_user;
import com.peltera.wqt.serverInterface.Server_customer;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyComparator;
import com.peltera.wqt.util.Util_pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 显示所有客户信息
 */
public class CustomerListActivity extends AbstractHeadActivity {
	Intent intent;
	private ListView lv;
	private LinearLayout layout_dialogFilter;
	private LinearLayout layout01, layout02;
	
	private Adapter_customerList customerList_adapter;
	
	/**
	 * Replaced wholesale by the fetch thread and again by the handler; row clicks and the scroll
	 * hint both index into it.
	 */
	private List<Model_customer> customerList = new ArrayList<Model_customer>();;
	private ProgressDialog mProgressDialogGet = null;
	private TextView tv_charHintOverLay;
	String listType;
	private String activityName = CustomerListActivity.class.getSimpleName();
	private Model_user userModel = BaseApp.instance.getUserModel();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lv = (ListView) findViewById(R.id.lvCustomer);
		dataInit();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// layout_dialogFilter is assigned in headLayoutInit at the end of onCreate; taps
				// only arrive after onCreate returns, so it is set by then.
				if (layout_dialogFilter.getVisibility() == View.VISIBLE) {
					layout_dialogFilter.setVisibility(View.GONE);
				} else {
					Intent intent = new Intent(CustomerListActivity.this, CustomerDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("CustomerModel", customerList.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		headLayoutInit();  
	}
	
	private void dataInit() {
		mProgressDialogGet = new ProgressDialog(this);
		mProgressDialogGet.setMessage("获取数据中...");
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogGet.setCancelable(true);
		// Shown before the thread starts; handler_getCustomers dismisses it whatever the result.
		mProgressDialogGet.show();
		
		new Thread(new Runnable() {
			public void run() {
				// Same server call as the area filter, with both province and city empty.
				customerList = Server_customer.GetCustomerModelList(userModel.UserId, "", "");
				// Sorting is skipped on null; the handler turns a null list into the no-data
				// toast.
				if (customerList != null) {
					Collections.sort(customerList, MyComparator.comparator_customerName);
				}
				
				Message msg = handler_getCustomers.obtainMessage();
				msg.obj = customerList;
				handler_getCustomers.sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		super.onDestroy();
	}

	/**
	 * 头布局初始化
	 */
	private void headLayoutInit() {
		textview_title.setText(R.string.customer_list);
		bt_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		bt_right.setText(R.string.filter);
		bt_right.setVisibility(View.VISIBLE);
		
		layout_dialogFilter = (LinearLayout) findViewById(R.id.dialog_customerFilter);
		layout01 = (LinearLayout) findViewById(R.id.llayout01);
		layout02 = (LinearLayout) findViewById(R.id.llayout02);
		layout01.setOnClickListener(clickListener_filterItem);
		layout02.setOnClickListener(clickListener_filterItem);

		bt_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 筛选功能弹出
				if(layout_dialogFilter.getVisibility() == View.GONE) {
					layout_dialogFilter.setVisibility(View.VISIBLE);
				} else {
					layout_dialogFilter.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private View.OnClickListener clickListener_filterItem = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.llayout01:
					Intent intent = new Intent(CustomerListActivity.this, CustomerFilterByAreaActivity.class);
					startActivity(intent);
					break;
					
				case R.id.llayout02:
					Toast.makeText(CustomerListActivity.this, getResources().getText(R.string.function_noopen), Toast.LENGTH_SHORT).show();
					break;
			}
			// Runs after either case, so picking an entry also closes the panel.
			layout_dialogFilter.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Passed to OnScrollListener_charHint; a message with what == 1 hides the overlay, and any
	 * other message is ignored.
	 */
	private Handler handler_charHint = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				tv_charHintOverLay.setVisibility(View.GONE);
			}
		}
	};
	
	private void setOnScrollListener_charHint() {
		tv_charHintOverLay = OnScrollListener_charHint.getcharTextOverLay(this);
		lv.setOnScrollListener(new OnScrollListener_charHint(handler_charHint, this) {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The hint uses the middle visible row, e.g. first 10 with 6 visible reads
				// customerList.get(13), and shows the first character of its name's pinyin.
				String str = Util_pinyin.getPingYin(customerList.get(firstVisibleItem + visibleItemCount / 2).customerName);
				tv_charHintOverLay.setText(str.substring(0, 1));
			}
		});
	}
	
	private Handler handler_getCustomers = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialogGet.dismiss();
			customerList = (List<Model_customer>) msg.obj;
			
			if (customerList == null || customerList.size() == 0) {
				Toast.makeText(CustomerListActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
			} else {
				customerList_adapter = new Adapter_customerList(CustomerListActivity.this, customerList);
				lv.setAdapter(customerList_adapter);
				lv.setCacheColorHint(0);
				lv.setTextFilterEnabled(true); 
				
				// Attached only after a non-empty list is installed, since onScroll indexes
				// customerList.
				setOnScrollListener_charHint();
			}
		};
	};

	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.customer_list);
	}
}
