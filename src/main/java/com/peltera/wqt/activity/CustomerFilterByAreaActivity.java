/*
 * Lets the user narrow customers by province and city using two spinners, and lists the matches.
 * Picking a province clears the city and queues a fetch for that province alone on the shared
 * executor. It then loads the city spinner with that province's cities, and picking a real city
 * fetches again for province plus city. Each fetch runs Runnable_getData off the UI thread and
 * posts the server's list to handler_getCustomers. The handler replaces list_customer and rebuilds
 * the list view, and tapping a row opens the details screen with that row's model.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.adapter.Adapter_customerList;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.model.Model_user;
import com.peltera.wqt.serverInterface.Server_customer;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;
import com.peltera.wqt.util.Util_view;

import java.util.ArrayList;
import java.util.List;

public class CustomerFilterByAreaActivity extends AbstractHeadActivity {

	/**
	 * Position of the chosen province in the province spinner; it also indexes the city table, so
	 * both arrays have to keep the same province order.
	 */
	private int provinceId;
	
	private Spinner spinner_province, spinner_city;
	private ListView listView = null;
	
	private List<Model_customer> list_customer = new ArrayList<Model_customer>();
	private Adapter_customerList adapter_customerList;
	
	private ArrayAdapter<CharSequence> adapter_province, adapter_city;

	private ProgressDialog mProgressDialogGet = null;
	/**
	 * Read once when the activity is built; its UserId goes into every fetch.
	 */
	private Model_user userModel = BaseApp.instance.getUserModel();
	/**
	 * Read by Runnable_getData when the task runs, not when it is queued; an empty city means the
	 * fetch is made with the province only.
	 */
	private String strProvince = "", strCity = "";//省 市
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headLayoutInit();
		mainViewInit();
		
		loadSpinner();
	}

	/**
	 * The province listener is set once, but a new city listener is installed on every province
	 * change, along with the city adapter rebuilt for that province.
	 */
	private void loadSpinner() {
		Util_view.setSpinnerAdapter(spinner_province, adapter_province, R.array.province_item);
		spinner_province.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				provinceId = spinner_province.getSelectedItemPosition();
				strProvince = spinner_province.getSelectedItem().toString();
				
				strCity = ""; // 换省时先清空上一个省的城市
				// Shows the dialog, then queues a province-only fetch; handler_getCustomers
				// dismisses the dialog when the result arrives.
				mProgressDialogGet.show();
				MyConstant.EXECUTOR_SERVICE.submit(new Runnable_getData());
				
				// Cities come from CustomerFilterByMoreAreaActivity.city at index provinceId, e.g.
				// the province at position 2 loads city[2].
				Util_view.setSpinnerAdapter(spinner_city, adapter_city, CustomerFilterByMoreAreaActivity.city[provinceId]);
				spinner_city.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						String city = spinner_city.getSelectedItem().toString();
						// The placeholder entry means no city, so strCity is cleared and no fetch
						// is made. strCity never holds the placeholder, as a running fetch reads it.
						if ("请选择".equals(city)) {
							strCity = "";
						} else {
							strCity = city;
							mProgressDialogGet.show();
							MyConstant.EXECUTOR_SERVICE.submit(new Runnable_getData());
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
				Log.i("strResult", strProvince + strCity);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.customer_byarea);
	}

	private void headLayoutInit() {
		textview_title.setText(R.string.filter_area);
		bt_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void mainViewInit() {
		// The dialog is built here, before loadSpinner runs, because the spinner listeners call
		// show() on it.
		mProgressDialogGet = new ProgressDialog(this);
		mProgressDialogGet.setMessage("获取数据中...");
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelling only hides the dialog; the queued fetch still runs and its result still
		// replaces the list.
		mProgressDialogGet.setCancelable(true);
		
		spinner_province = (Spinner) findViewById(R.id.customerbyarea_province_spinner);
		spinner_city = (Spinner) findViewById(R.id.customerbyarea_city_spinner);
		listView = (ListView) findViewById(R.id.customerbyarea_listView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(CustomerFilterByAreaActivity.this, CustomerDetailsActivity.class);
				Bundle bundle = new Bundle();
				// position indexes list_customer, which the handler sets to the same list it hands
				// the adapter, so rows and models stay aligned.
				bundle.putSerializable("CustomerModel", list_customer.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Built in a field initializer on the UI thread, so the list and views are only touched there;
	 * a null or empty result hides the list and shows a toast, otherwise a new adapter replaces
	 * the old one.
	 */
	private Handler handler_getCustomers = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialogGet.dismiss();
			
			// Replaces rather than appends: each result is the full match set for the filter that
			// was current when the task ran.
			list_customer = (List<Model_customer>) msg.obj;
			if (list_customer == null || list_customer.size() == 0) {
				Toast.makeText(CustomerFilterByAreaActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				listView.setVisibility(View.INVISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				
				adapter_customerList = new Adapter_customerList(CustomerFilterByAreaActivity.this, list_customer, true);
				listView.setAdapter(adapter_customerList);
				// 0 makes the scrolling cache colour transparent.
				listView.setCacheColorHint(0);
				listView.setTextFilterEnabled(true);
			}
		}

	};

	/**
	 * Runs on the executor, where the server call blocks; the result, which may be null, goes to
	 * the UI thread through handler_getCustomers.
	 */
	class Runnable_getData implements Runnable {
		@Override
		public void run() {
			Message msg = handler_getCustomers.obtainMessage();
			msg.obj = Server_customer.GetCustomerModelList(userModel.UserId, strProvince, strCity);
			handler_getCustomers.sendMessage(msg);
		}	
	}
}
