/*
 * Loads the current user's customers on a plain background thread, sorts them by contact person
 * and shows them with Adapter_customerContacts. handler_getContacts receives the list on the main
 * thread. It then either sets the adapter and installs the letter-hint scroll listener, or shows
 * the no-data label. While the list scrolls, an overlay shows the first pinyin letter of the
 * contact in the middle visible row, and handler_charHint hides it.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.adapter.Adapter_customerContacts;
import com.peltera.wqt.adapter.OnScrollListener_charHint;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.serverInterface.Server_customer;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyComparator;
import com.peltera.wqt.util.Util_pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomerContactstActivity extends AbstractHeadActivity{
	private ListView lv;	
	private List<Model_customer> customerList = new ArrayList<Model_customer>();
	private TextView tv_charHintOverLay;
	private TextView tv_nodata;
	private Adapter_customerContacts contactsList_adapter;
	private ProgressDialog mProgressDialogGet = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgressDialogGet = new ProgressDialog(this);
		mProgressDialogGet.setMessage(getResources().getText(R.string.getDataing));
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogGet.setCancelable(true);
		headLayoutInit();
		tv_nodata = (TextView) findViewById(R.id.customercontacts_list_tv_nodata);
		lv=(ListView)findViewById(R.id.customer_contacts_lv);
		dataInit();
	}
	
	/**
	 * Hides the overlay only for message code 1; any other code is ignored. The handler is given
	 * to OnScrollListener_charHint.
	 */
	private Handler handler_charHint = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				tv_charHintOverLay.setVisibility(View.GONE);
			}
		};
	};
	
	/*
	 *设置字母索引
	 */
	private void setOnScrollListener_charHint(){
		// Installed only after a non-empty list is set, so the lookup in onScroll always has rows
		// to read.
		tv_charHintOverLay = OnScrollListener_charHint.getcharTextOverLay(this);
		lv.setOnScrollListener(new OnScrollListener_charHint(handler_charHint, this) {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Picks the middle visible row: with firstVisibleItem 10 and 7 rows visible, it
				// reads index 10 + 7/2 = 13. An empty pinyin string clears the overlay text.
				String message = Util_pinyin.getPingYin(customerList.get(visibleItemCount / 2 + firstVisibleItem).ContactPerson);
				tv_charHintOverLay.setText(message.length() == 0 ? "" : message.substring(0, 1));
			}
		});
	}
		
	/**
	 * 数据初始化
	 */
	private void dataInit(){
		mProgressDialogGet.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler_getContacts.obtainMessage();
				// Empty strings are passed for the last two filters. The list is sorted here, off
				// the main thread, before it is handed over.
				customerList=Server_customer.GetCustomerModelList(BaseApp.instance.getUserModel().UserId, "", "");
				Collections.sort(customerList, MyComparator.comparator_contactPerson);
				msg.obj = customerList;
				handler_getContacts.sendMessage(msg);
			}
		}).start();
	}
	
	private Handler handler_getContacts = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			customerList = (List<Model_customer>) msg.obj;
			// A null or empty result shows the no-data label instead of an adapter.
			if (customerList != null && customerList.size() != 0) {
				contactsList_adapter = new Adapter_customerContacts(CustomerContactstActivity.this, customerList);
				lv.setAdapter(contactsList_adapter);	
				// A cache colour of 0 is transparent, so the list background shows through while
				// scrolling.
				lv.setCacheColorHint(0);
				lv.setTextFilterEnabled(true);
				setOnScrollListener_charHint();
			}else {
				tv_nodata.setVisibility(View.VISIBLE);
			}
			// Dismissed on both paths, so the dialog shown in dataInit always closes once a result
			// arrives.
			mProgressDialogGet.dismiss();
		};
	};	
	
	/**
	 *  初始头部布局信息
	 */
	private void headLayoutInit(){
		textview_title.setText(R.string.customer_contacts);
		bt_left.setText(R.string.app_back);
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.customer_contacts);
	}
}
