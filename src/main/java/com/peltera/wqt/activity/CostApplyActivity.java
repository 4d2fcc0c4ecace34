/*
 * Lets the logged-in user file a cost application with an amount, a purpose, a date and a type
 * picked from BaseApp.cost_type. One click listener handles both the date field and the submit
 * button. The date field opens a date picker that writes into the shared MyConstant.CALENDAR. The
 * submit button validates the fields, builds a JSON request and runs SendDataRunnable on
 * MyConstant.EXECUTOR_SERVICE. The runnable stores the server's string array in strs and posts its
 * first element, parsed as a boolean, to handler_sendData, which reports the outcome and closes
 * the screen on success.
 */
package com.peltera.wqt.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.Model_user;
import com.peltera.wqt.serverInterface.Server_cost;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;
import com.peltera.wqt.util.Util_dialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class CostApplyActivity extends AbstractHeadActivity {
	
private String ActivityName = CostApplyActivity.class.getSimpleName();

/**
 * Read once, when the activity object is created, so the request carries the user who was logged
 * in at that moment.
 */
private Model_user userModel =  BaseApp.instance.getUserModel();
private JSONObject jsonObject;
private ProgressDialog mProgressDialogSend;

private TextView tv_applyPerson,tv_applyTime;
private EditText et_amount,et_purpose,et_date;
private Spinner sp_type;
private Button btn_submit;
/**
 * Filled from the form at submit time. str_date is also set by the date picker.
 */
private String str_amount;
private String str_purpose;
private String str_date;
/**
 * Zero-based position of the selected spinner entry, sent as UsageType. It stays 0 until the
 * spinner reports a selection.
 */
private int costType ;
/**
 * Reply from Server_cost.costApply. Element 0 is read as the success flag and element 1 is shown
 * as the apply time.
 */
private String[] strs ;


public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  headLayoutInit();
  mainViewInit();
 }
 
 private void mainViewInit(){
	mProgressDialogSend = new ProgressDialog(this);
	mProgressDialogSend.setMessage( getResources().getText(R.string.sendDataing) );
	mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	mProgressDialogSend.setCancelable(true);
	 
	tv_applyPerson = (TextView) findViewById(R.id.cost_apply_tv_applyPerson);
	tv_applyTime = (TextView) findViewById(R.id.cost_apply_tv_applyTime);
	et_amount = (EditText) findViewById(R.id.cost_apply_et_amount);
	et_purpose = (EditText) findViewById(R.id.cost_apply_et_purpose);
	et_date = (EditText) findViewById(R.id.cost_apply_et_date);
	sp_type = (Spinner) findViewById(R.id.cost_apply_sp_type);
	btn_submit = (Button) findViewById(R.id.cost_apply_btn_submit);
	
	
	// Only the applicant's name is filled here. The apply time field is set from the server reply
	// after a successful submit.
	tv_applyPerson.setText(userModel.UserName);
	
	et_date.setOnClickListener(myClickListener);
	btn_submit.setOnClickListener(myClickListener);
	// Spinner positions follow the order of BaseApp.cost_type, so costType is an index into that
	// array.
	ArrayAdapter<String>  type = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, BaseApp.cost_type);
	type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	sp_type.setAdapter(type);
	sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			costType=position;
		}
		public void onNothingSelected(AdapterView<?> parent) {		}
		});
 }
 
 
 private void headLayoutInit(){
  // textview_title and bt_left are inherited from AbstractHeadActivity. The back button only
  // closes this screen.
  textview_title.setText(R.string.cost_apply);
  bt_left.setOnClickListener(new View.OnClickListener() {
   public void onClick(View v) {
	   	CostApplyActivity.this.finish();
   }
  });
 }

 protected void setContentViewServer() {
  setContentView(R.layout.cost_apply);
 }
 
 private Handler handler_sendData = new Handler(){
 	public void handleMessage(Message msg) {
 		boolean isSuccess = (Boolean) msg.obj;
 		if(isSuccess){
 			// Reads strs[1], which SendDataRunnable assigned before sending this message. The
 			// activity finishes right after.
 			tv_applyTime.setText(strs[1]);
 			Toast.makeText(CostApplyActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
 			finish();
 		}else{
 			Toast.makeText(CostApplyActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
 		}
 		// The dialog is dismissed on both paths, including after finish on success.
 		mProgressDialogSend.dismiss();
 	};
  };
  
  private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged. The shared
		// calendar then holds the chosen date for formatting and for the next picker.
		MyConstant.CALENDAR.set(Calendar.YEAR, year);
		MyConstant.CALENDAR.set(Calendar.MONTH, monthOfYear);
		MyConstant.CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// The date is formatted with MyConstant.DATE_FORMAT and written to both str_date and the
		// field, which submit reads back later.
		str_date = MyConstant.DATE_FORMAT.format(MyConstant.CALENDAR.getTime());
		et_date.setText(str_date);
	}
};
  

private View.OnClickListener myClickListener = new View.OnClickListener(){
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The date field opens a picker that is handed the same shared calendar this listener
		// writes to.
		case R.id.cost_apply_et_date:
			Log.i("strResult", "date");
			Util_dialog.showDatePickerDialog(
					CostApplyActivity.this, dateSetListener, MyConstant.CALENDAR);
			break;
		case R.id.cost_apply_btn_submit:
			// Values are trimmed, so a field holding only spaces counts as empty.
			str_amount = et_amount.getText().toString().trim();
			str_purpose = et_purpose.getText().toString().trim();
			str_date = et_date.getText().toString().trim();
			// Fields are checked in the order amount, purpose, date. The first empty one gets a
			// toast, and focus as well for the first two, and nothing is sent.
			if(str_amount == null || "".equals(str_amount)){
				Toast.makeText(CostApplyActivity.this, "请填写金额", Toast.LENGTH_SHORT).show();
				et_amount.requestFocus();
			} else if(str_purpose == null || "".equals(str_purpose)){
				Toast.makeText(CostApplyActivity.this, "请填写用途", Toast.LENGTH_SHORT).show();
				et_purpose.requestFocus();
			} else if(str_date == null || "".equals(str_date)){
				Toast.makeText(CostApplyActivity.this, "请填写日期", Toast.LENGTH_SHORT).show();
			} else{
				setSubmit();
			}
			break;
		}
	}
	
	// Declared inside the anonymous listener. It builds the request from the user model and the
	// form values captured just before.
	private void setSubmit() {
		jsonObject = new JSONObject();
		try {
			jsonObject.put("AccountId", userModel.AccountID);
			jsonObject.put("UserId", userModel.UserId);
			jsonObject.put("UserName", userModel.UserName);
			jsonObject.put("TotalMoney", str_amount);
			jsonObject.put("UsagePurpose", str_purpose);
			jsonObject.put("UsageDate", str_date);
			jsonObject.put("UsageType", costType);	
		} catch (JSONException e) {
			// A JSON error is only logged. The request is still sent with whatever keys were
			// added.
			Log.i("Exception", ActivityName + e.toString());
		}
		// The dialog is shown before the task is queued, so it is visible while the request runs
		// off the main thread.
		mProgressDialogSend.show();
		MyConstant.EXECUTOR_SERVICE.execute(new SendDataRunnable());
	}
};
  
/**
 * A non-static inner class, so it can reach the activity's jsonObject, strs and handler_sendData.
 */
class SendDataRunnable implements Runnable {
 	public void run() {
 		Message msg = handler_sendData.obtainMessage();
 		// strs is assigned before the message is sent, so the handler finds it already set.
 		strs = Server_cost.costApply(jsonObject.toString());
 		// Boolean.parseBoolean returns true only for the text "true" in any letter case. For
 		// example, "True" gives true, while "1" or null gives false and lands in the failure
 		// branch.
 		msg.obj = Boolean.parseBoolean(strs[0]);
 		handler_sendData.sendMessage(msg);
 	}
  }
}
