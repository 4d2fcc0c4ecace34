/*
 * Collects a new customer's details from a form, picks an area from two linked province and city
 * spinners, and takes a map position returned by Map_customerMarkActivity. Tapping save in the
 * header or in the form reads every field through getStr and checks the values in a fixed order.
 * Only when a map mark exists does it fill the model and run Server_customer.CustomerSave on a
 * shared executor. The worker posts a Boolean to SendCDataHandler on the main thread, which shows
 * a toast and closes the screen on success. When the screen was opened from CustomerVisitActivity,
 * a successful save also returns the customer name as the activity result.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.serverInterface.Server_customer;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;
import com.peltera.wqt.util.Util_str;

public class CustomerAddActivity extends AbstractHeadActivity{
	private EditText et_customerName;
	private EditText et_contactPerson;
	private EditText et_telephone;
	private EditText et_email;
	private EditText et_fax;
	private EditText et_address;
	private EditText et_customerInfo;
	private Spinner sp_province;
	private Spinner sp_city;
	private Button button_mapmark;
	private Button btn_submit;
	private ArrayAdapter<CharSequence> province_adapter;
	private ArrayAdapter<CharSequence> city_adapter;
	
	private String str_customerName;		//客户姓名
	private String str_contactperson;		//联系人
	private String str_telephone;			//电话
	private String str_email;				//Email
	private String str_fax; 				//传真
	private String str_address; 			//地址
	private String str_customerInfo;		//客户描述
	private String str_province;			//省
	private String str_areaName;				//区
	
	private Bundle bundle;
	/**
	 * Holds the "ActivityFrom" extra. It stays null when the intent has no extras, so
	 * SendCDataHandler then takes only the plain success path.
	 */
	private String from=null;
	private Intent intent;
	/**
	 * Maps a province spinner position to a city array resource id. The order must match
	 * R.array.province_item, because the position is used directly as the index.
	 */
	public int[] city=CustomerFilterByMoreAreaActivity.city;
	/**
	 * Filled in two steps: latitude and longitude come from onActivityResult, and the other fields
	 * from setCustomerValues just before sending. Both coordinates stay 0.0 until a mark is
	 * returned.
	 */
	private Model_customer customer = new Model_customer();
	/**
	 * Written on the executor thread by SendCDataRunnable, then read by the handler when it builds
	 * the result intent.
	 */
	private boolean Success = false;
	private ProgressDialog mProgressDialogSend;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headLayoutInit();
		// mainViewsInit must run before loadSpinner, which uses sp_province and sp_city, both
		// assigned there.
		mainViewsInit();
		loadSpinner();
		if(getIntent().getExtras()!=null){
			bundle = getIntent().getExtras();
			from = bundle.getString("ActivityFrom");
		}
	}

	/*
	 * 初始化下拉列表
	 */
	private void setSpinner(Spinner spin,ArrayAdapter<CharSequence> adapter,int arry){
		// The adapter parameter is reassigned locally, so the province_adapter and city_adapter
		// fields stay null; only the spinner holds the new adapter.
		adapter = ArrayAdapter.createFromResource(this, arry, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
	}
	
	/*
	 * 绑定下拉列表选择监听事件
	 */
	private void loadSpinner(){
		setSpinner(sp_province,province_adapter,R.array.province_item);
		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Each province choice rebuilds the city spinner from city[provinceId] and
				// replaces its listener. For example, position 3 loads the array resource stored
				// at city[3].
				str_province=sp_province.getSelectedItem().toString();
				int provinceId=sp_province.getSelectedItemPosition();
				
				setSpinner(sp_city,city_adapter,city[provinceId]);
				sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						String str_city=sp_city.getSelectedItem().toString();
						// str_areaName is set only once a city selection fires, in the form
						// "province&city".
						str_areaName=str_province+"&"+str_city;
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
 
	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.customer_add);
	}
	
	/**
	 *  初始化头部信息
	 */
	private void headLayoutInit(){
		textview_title.setText(R.string.add_customer);
		bt_left.setText(R.string.app_cancel);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_right.setText(R.string.app_save);
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setOnClickListener(clickListener);
	}
	
	private Handler SendCDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// SendCDataRunnable always posts a Boolean, so this cast holds for both the success
			// and the exception path.
			boolean isSuccess = (Boolean)msg.obj;
			if (isSuccess) {
				// For this caller the result intent is set before finishing; the success toast and
				// the second finish call still run afterwards.
				if (CustomerVisitActivity.class.getSimpleName().equals(from)) {
					intent = new Intent();
					intent.putExtra("customerName", str_customerName);
					intent.putExtra("Success", Success);
					setResult(RESULT_OK, intent);
					finish();
				}
				Toast.makeText(CustomerAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(CustomerAddActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			}
			// Runs on both outcomes, so the dialog shown before the send is closed after success
			// or failure.
			mProgressDialogSend.dismiss();
		};
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Runs for every click, including the map button, so the str_ fields always reflect
			// the current form text.
			getStr();
			switch (v.getId()) {
			case R.id.main_title_button_right:
			case R.id.customer_add_btn_save:
				// Checks run in this order: name, address, contact person, then telephone, which
				// must also pass Util_str.isMobileNumber, then the map mark. The first failure
				// shows a toast and focuses that field; email, fax and description are optional.
				if(str_customerName != null && !"".equals(str_customerName)){
					if(str_address != null && !"".equals(str_address)){
						if(str_contactperson != null && !"".equals(str_contactperson)){
							if(str_telephone != null && !"".equals(str_telephone) && Util_str.isMobileNumber(str_telephone)){
								// A mark counts only if both coordinates are nonzero, so a
								// returned point with latitude exactly 0.0 is treated as missing.
								if (customer.Latitude != 0.0 && customer.Longitude != 0.0) {
									setCustomerValues();
									mProgressDialogSend.show();
									// The dialog is shown before the task is queued so that it
									// covers the network call; SendCDataHandler dismisses it.
									MyConstant.EXECUTOR_SERVICE.execute(new SendCDataRunnable());
								}else {
									Toast.makeText(CustomerAddActivity.this, "请在地图上标注客户", Toast.LENGTH_SHORT).show();
									et_customerInfo.requestFocus();
								}
							}else{
								Toast.makeText(CustomerAddActivity.this, "请正确填写手机号码", Toast.LENGTH_SHORT).show();
								et_telephone.requestFocus();
							}
						}else{
							Toast.makeText(CustomerAddActivity.this, "请填写联系人", Toast.LENGTH_SHORT).show();
							et_contactPerson.requestFocus();
						}
					}else{
						Toast.makeText(CustomerAddActivity.this, "请填写地址", Toast.LENGTH_SHORT).show();
						et_address.requestFocus();
					}
				}else{
					Toast.makeText(CustomerAddActivity.this, "请填写客户名", Toast.LENGTH_SHORT).show();
					et_customerName.requestFocus();
				}
				break;
			case R.id.customer_add_btn_mapmark:
				intent = new Intent(CustomerAddActivity.this,Map_customerMarkActivity.class);
				// The action string tells the map screen who called it; its result comes back with
				// REQUEST_CODE0 to onActivityResult.
				intent.setAction("CustomerAddActivity");
				startActivityForResult(intent, MyConstant.REQUEST_CODE0);		
				break;
			default:
				break;
			}
		}
	};
	
	/*
	 * 获取文本内容
	 */
	private void getStr(){
		// Every value is trimmed, so a field holding only spaces fails the emptiness checks.
		str_customerName=et_customerName.getText().toString().trim();
		str_address=et_address.getText().toString().trim();
		str_contactperson=et_contactPerson.getText().toString().trim();
		str_telephone=et_telephone.getText().toString().trim();
		str_fax=et_fax.getText().toString().trim();
		str_email=et_email.getText().toString().trim();
		str_customerInfo=et_customerInfo.getText().toString().trim();
		
	}
	
	/**
	 * 设置客户的信息
	 */
	private void setCustomerValues() {
		customer.customerName = str_customerName;
		customer.areaName = str_areaName;
		customer.Address = str_address;
		customer.Phone = str_telephone;
		customer.Email = str_email;
		customer.Fax = str_fax;
		customer.ContactPerson = str_contactperson;
		customer.customerInfo = str_customerInfo;
		// The salesman is taken from the logged-in user model held by BaseApp.
		customer.salesmanId = BaseApp.instance.getUserModel().UserId;
	}
	
	private void mainViewsInit(){
		mProgressDialogSend = new ProgressDialog(this);
		mProgressDialogSend.setMessage(getResources().getText(R.string.sendDataing));
		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Back can dismiss the dialog, but the queued save keeps running, and its handler still
		// shows a toast and may finish the screen.
		mProgressDialogSend.setCancelable(true);
		
		et_customerName=(EditText) findViewById(R.id.customer_add_name);
		et_contactPerson=(EditText) findViewById(R.id.customer_add_contactperson);
		et_telephone=(EditText) findViewById(R.id.customer_add_telphone);
		et_email=(EditText) findViewById(R.id.customer_add_email);
		et_fax=(EditText) findViewById(R.id.customer_add_fax);
		et_address=(EditText) findViewById(R.id.customer_add_address);
		et_customerInfo=(EditText) findViewById(R.id.customer_add_info);
		
		sp_province=(Spinner) findViewById(R.id.customer_add_sp_province);
		sp_city=(Spinner) findViewById(R.id.customer_add_sp_city);
		
		button_mapmark=(Button)findViewById(R.id.customer_add_btn_mapmark);
		btn_submit=(Button)findViewById(R.id.customer_add_btn_save);
		
		button_mapmark.setOnClickListener(clickListener);
		btn_submit.setOnClickListener(clickListener);
	}
	
	class SendCDataRunnable implements Runnable{
		@Override
		public void run() {
			// If an exception is thrown here, it is printed and a failure is posted, so the
			// failure toast shows and the progress dialog goes.
			try {
				Success = Server_customer.CustomerSave(customer);
				Message msg = SendCDataHandler.obtainMessage();
				msg.obj = Success;
				SendCDataHandler.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
				Message msg = SendCDataHandler.obtainMessage();
				msg.obj = false;
				SendCDataHandler.sendMessage(msg);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Coordinates are read only for RESULT_OK with REQUEST_CODE0; a cancelled map keeps the
		// previous mark. getDouble yields 0.0 for missing keys, which then fails the mark check.
		if (resultCode == RESULT_OK) {
	    	if (requestCode == MyConstant.REQUEST_CODE0) {
				bundle = data.getExtras();
				customer.Latitude = bundle.getDouble("Latitude");
				customer.Longitude = bundle.getDouble("Longitude");
			}
		}
	}
}
