/*
 * Lists customers passed in by the calling screen as the nearby set, with row taps opening details
 * and a pinyin scroll hint. dataInit unpacks the list from the intent extras. onCreate stops early
 * when that list is null, since the activity is then finishing, and otherwise sets up the header,
 * list and click handler. The scroll hint is attached only for a non-empty list; an empty one gets
 * a toast instead.
 */
package com.peltera.wqt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.adapter.Adapter_customerList;
import com.peltera.wqt.adapter.OnScrollListener_charHint;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.util.Util_pinyin;

import java.util.ArrayList;

public class CustomersNearbyActivity extends AbstractHeadActivity{

	private Bundle bundle_from;
	/**
	 * Kept for the activity's lifetime; the adapter and row-click positions both index it.
	 */
	private ArrayList<Model_customer> list_customer;
	private ListView lv;
	private Adapter_customerList customerList_adapter;

	private TextView tv_charHintOverLay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dataInit();
		// activity is already finishing when there is no list
		if (list_customer == null) {
			return;
		}
		headLayoutInit();
		
		lv = (ListView) findViewById(R.id.lvCustomer);
		lv.setCacheColorHint(0);
        lv.setTextFilterEnabled(true);  
		lv.setAdapter(customerList_adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CustomersNearbyActivity.this, CustomerDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("CustomerModel", list_customer.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		if (list_customer.size() != 0) {
			setOnScrollListener_charHint();
		} else {
			Toast.makeText(this, "附近没有客户", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setOnScrollListener_charHint() {
		tv_charHintOverLay = OnScrollListener_charHint.getcharTextOverLay(this);
		lv.setOnScrollListener(new OnScrollListener_charHint(handler_charHint, this) {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Log.i("temp", list_customer.toString());
				// Middle visible row, e.g. first 4 with 8 visible gives index 8; the first letter
				// of its name's pinyin is shown upper-cased.
				String str = Util_pinyin.getPingYin(list_customer.get(firstVisibleItem + visibleItemCount / 2).customerName);
				tv_charHintOverLay.setText(str.substring(0, 1).toUpperCase());
			}
		});
	}
	
	/**
	 * 数据初始化
	 */
	private void dataInit() {
		bundle_from = getIntent().getExtras();
		// The caller wraps the customer list as element 0 of a parcelable array list stored under
		// the key "list"; that inner list is what gets shown.
		ArrayList list = bundle_from.getParcelableArrayList("list");
		list_customer = (ArrayList<Model_customer>) list.get(0);
		if (list_customer == null) {
			Toast.makeText(this, R.string.noCustomer, Toast.LENGTH_SHORT).show();
			// finish() does not return from here; the null check in onCreate skips the rest of the
			// setup.
			finish();
		}
		customerList_adapter = new Adapter_customerList(this, list_customer);
	}
	
	/**
	 * 头布局初始化
	 */
	private void headLayoutInit() {
		textview_title.setText(R.string.customer_nearby);
		bt_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	/**
	 * A message with what == 1 from OnScrollListener_charHint hides the overlay; other codes are
	 * ignored.
	 */
	private Handler handler_charHint = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				tv_charHintOverLay.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.customer_list);
	}

}
