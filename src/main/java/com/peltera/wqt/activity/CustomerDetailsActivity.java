/*
 * Shows one customer read from the "CustomerModel" serializable extra and links to that customer's
 * report history, sign-in history, map position and a phone call. onCreate reads the model first
 * because setView uses its fields. All clicks go through one listener that switches on the view
 * id. The history screens receive the customer id and an "ActivityFrom" tag. Leaving by the header
 * button or the back key sets RESULT_OK for the caller. onActivityResult reloads the view only for
 * request code 7.
 */
package com.peltera.wqt.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.Model_customer;

public class CustomerDetailsActivity extends AbstractHeadActivity {
	private TextView textview_customerName;
	private TextView textview_contactperson;
	private TextView textview_phone;
	private TextView textview_fax;
	private TextView textview_email;
	private TextView tv_area;
	private TextView textview_address;
	private TextView textview_salesman;
	private TextView textview_customerInfo;
	
	private Button button_map;
	private RelativeLayout relativelayout_reportHistory;
	private RelativeLayout relativelayout_siginHistory;
	private TextView textview_reportHistory;
	private TextView textview_siginHistory;
	
	private Model_customer customer;
	private Bundle bundle;
	private String ActivityName = CustomerDetailsActivity.class.getSimpleName();
	/**
	 * Request codes: the history launches use 8 and 9, while onActivityResult acts only on 7.
	 */
	private int EditCustomerCustomerViewActivity = 7;
	private int SinginHistoryActivity=8;
	private int ReportHistoryActivity=9;
	private int TaskActivity=10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent must carry extras with a "CustomerModel" entry, because setView
		// reads its fields.
		dataInit();
		headLayoutInit();
		mainViewInit();
		setView();
	}
	
	/**
	 * 数据初始化
	 */
	private void dataInit(){
		bundle = getIntent().getExtras();
		customer = (Model_customer)bundle.getSerializable("CustomerModel");
	}
	
	/**
	 *  头部布局初始化
	 */
	private void headLayoutInit(){
		textview_title.setText(R.string.customer_info);
		bt_left.setText(R.string.app_back);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_OK is set on every exit, whether or not anything changed.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		bt_right.setText(R.string.map_see);
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setOnClickListener(onClickListener);
	}
	
	/**
	 * 主布局初始化
	 */
	private void mainViewInit(){
		relativelayout_reportHistory=(RelativeLayout)findViewById(R.id.customer_view_reportHistory);
		relativelayout_siginHistory=(RelativeLayout)findViewById(R.id.customer_view_siginHistory);
		textview_customerName = (TextView)findViewById(R.id.customer_view_textView_username);
		textview_contactperson = (TextView)findViewById(R.id.customer_view_textView_contactperson_content);
		textview_phone = (TextView)findViewById(R.id.customer_view_textView_telphone_content);
		textview_fax = (TextView)findViewById(R.id.customer_view_textView_fax_content);
		textview_email = (TextView)findViewById(R.id.customer_email_content);
		tv_area = (TextView)findViewById(R.id.customer_details_tv_area);
		textview_address = (TextView)findViewById(R.id.customer_view_textView_address_content);
		textview_salesman = (TextView)findViewById(R.id.customer_view_salesman);
		textview_customerInfo = (TextView)findViewById(R.id.customer_view_customerInfo);
		
		textview_reportHistory=(TextView)findViewById(R.id.reportHistory);
		textview_siginHistory=(TextView)findViewById(R.id.siginHistory);
		button_map = (Button)findViewById(R.id.customerview_btn_map);
		
		relativelayout_reportHistory.setOnClickListener(onClickListener);
		relativelayout_siginHistory.setOnClickListener(onClickListener);
		button_map.setOnClickListener(onClickListener);
	}
	
	/**
	 * 获取公共事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.customer_view_reportHistory:
					Intent intent=new Intent(CustomerDetailsActivity.this,Report_myHistoryActivity.class);
					Bundle mbundle=new Bundle();
					mbundle.putString("ActivityFrom", "CustomerViewActivity");
					// Both history screens receive the customer id under the key "CustmerId" and
					// the tag "CustomerViewActivity".
					mbundle.putInt("CustmerId",customer.CustomerId);
					intent.putExtras(mbundle);
					startActivityForResult(intent,ReportHistoryActivity);
					break;
				case R.id.customer_view_siginHistory:
					Intent intent1=new Intent(CustomerDetailsActivity.this,SigninHistoryActivity.class);
					Bundle mbundle1=new Bundle();
					mbundle1.putString("ActivityFrom", "CustomerViewActivity");
					mbundle1.putInt("CustmerId",customer.CustomerId);
					intent1.putExtras(mbundle1);
					startActivityForResult(intent1,SinginHistoryActivity);
					break;
				case R.id.main_title_button_right:
				case R.id.customerview_btn_map:
					Intent intent2 = new Intent(CustomerDetailsActivity.this,Map_customerActivity.class);
					// The new Bundle is discarded. The model is added under "customerModle" to the
					// bundle from the launch intent, so the map intent also carries the original
					// extras.
					new Bundle();
					bundle.putSerializable("customerModle", customer);
					intent2.putExtras(bundle);
					startActivity(intent2);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 设置主布局值
	 */
	private void setView(){
		textview_customerName.setText(customer.customerName);
		tv_area.setText(customer.areaName);
		textview_address.setText(customer.Address);
		textview_contactperson.setText(customer.ContactPerson);
		
		// The underline marks the phone number as tappable.
		textview_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textview_phone.setText(customer.Phone);
		textview_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// ACTION_CALL dials at once rather than opening the dialler, and Android requires
				// the CALL_PHONE permission for it. For example, Phone "123" becomes "tel:123".
				intent.setAction(Intent.ACTION_CALL);  				
				intent.setData(Uri.parse("tel:"+customer.Phone));
				startActivity(intent);
			}
		});
		textview_fax.setText(customer.Fax);
		textview_email.setText(customer.Email);
		textview_salesman.setText(customer.userName);
		textview_customerInfo.setText(customer.customerInfo);
		
		textview_reportHistory.setText("汇报历史");
		textview_siginHistory.setText("签到历史");
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only code 7 replaces the model and refreshes the fields; results from the history
			// screens (8 and 9) are ignored.
			if(requestCode == this.EditCustomerCustomerViewActivity){
				bundle=data.getExtras();
				customer = (Model_customer)bundle.getSerializable("CustomerModel");
				setView();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Sets RESULT_OK, then lets the default back handling finish the activity.
			setResult(RESULT_OK);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.customer_details);
	}
}
