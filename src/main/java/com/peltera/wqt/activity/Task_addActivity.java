/*
 * Builds a new task from a form and posts it to the server. On creation, two jobs on
 * MyConstant.EXECUTOR_SERVICE fetch the user's customers and the users under their leader
 * permission. Each job returns its list through a Handler that fills the spinner or executor lists
 * on the UI thread and dismisses the loading dialog. Picking a date creates a fresh jsonObject.
 * The submit path checks the fields, fills that object and hands it to SendDataRunnable, whose
 * Boolean result comes back through sendDataHandler.
 */
package com.peltera.wqt.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.Dialog_MultiChoice;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.model.Model_user;
import com.peltera.wqt.serverInterface.Server_customer;
import com.peltera.wqt.serverInterface.Server_task;
import com.peltera.wqt.serverInterface.Server_user;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;
import com.peltera.wqt.util.Util_dialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_addActivity extends AbstractHeadActivity{

	private String Tag = Task_addActivity.this.getClass().getSimpleName();
	
	
	/**
	 * mProgressDialogGet is shown once in dataInit and dismissed by whichever fetch handler
	 * replies first; mProgressDialogSend covers the Task_Add call.
	 */
	private ProgressDialog mProgressDialogSend,mProgressDialogGet;
	
	private Spinner spinner_customer,spinner_type;
	private EditText et_name,et_endDate,et_executor,et_content;
	private Button btn_submit;
	
	
	private Dialog_MultiChoice mMultiChoicDialog;
	
	/**
	 * Created only in onDateSet, so it is non-null whenever the submit branch runs: that branch
	 * needs str_endDate, which only onDateSet sets.
	 */
	private JSONObject jsonObject;
	private String str_name,str_endDate,str_content;
	/**
	 * taskTypeId is the raw spinner position in BaseApp.task_type, not a separate id.
	 */
	private int customerId,taskTypeId;
	private ArrayList<Model_customer> list_customer ;
	private ArrayList<String> list_customerName = new ArrayList<String>();
	private ArrayList<Model_user> list_underling = new ArrayList<Model_user>();
	private ArrayList<String> list_underlingName = new ArrayList<String>();
	private HashMap<Integer, Model_customer> hashMap = new HashMap<Integer, Model_customer>();
	/**
	 * Checked state for the executor dialog, one slot per entry in list_underling, rebuilt all
	 * false each time the underling list arrives.
	 */
	private boolean[] booleans ;
	private String[] strs;
	private ArrayAdapter<String> adapter_customer,adapter_taskType;
	/**
	 * Comma-joined UserIds of the chosen executors, trailing comma kept, sent as AcceptUserIds.
	 */
	private StringBuilder sb_receiveIds = new StringBuilder();
	
	
	/**
	 * Comma-joined display names of the chosen executors; empty means none is chosen, and that
	 * blocks submit.
	 */
	private String str_receivePeple = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dataInit starts both fetches before any view is bound; headLayoutInit uses the title-bar
		// views supplied by the base class.
		dataInit();
		headLayoutInit();
		mainLayoutInit();
	}
	
	private void  dataInit(){
		//发送数据，圆形进度条
		mProgressDialogSend = new ProgressDialog(Task_addActivity.this);
		mProgressDialogSend.setMessage(getResources().getText(R.string.sendDataing));
		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogSend.setCancelable(true);
		
		//获取数据进度条
		mProgressDialogGet = new ProgressDialog(Task_addActivity.this);
		mProgressDialogGet.setMessage(getResources().getText(R.string.getDataing));
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogGet.setCancelable(true);
		mProgressDialogGet.show();
		MyConstant.EXECUTOR_SERVICE.submit(new Runnable_getCustomerList());
		MyConstant.EXECUTOR_SERVICE.submit(new Runnable_getUnderlingList());
	}
	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.task_add1);
	}
	
	private void mainLayoutInit(){
		et_name = (EditText) findViewById(R.id.task_add_et_name);
		et_content = (EditText) findViewById(R.id.task_add_et_content);
		et_executor = (EditText) findViewById(R.id.task_add_et_executor);
		et_endDate = (EditText) findViewById(R.id.task_add_et_endTime);
		spinner_customer = (Spinner) findViewById(R.id.task_add_spinner_customer);
		spinner_type = (Spinner) findViewById(R.id.task_add_spinner_type);
		btn_submit = (Button) findViewById(R.id.task_add_btn_submit);
		
		et_endDate.setOnClickListener(myClickListener);
		et_executor.setOnClickListener(myClickListener);
		btn_submit.setOnClickListener(myClickListener);
		
		// The adapter wraps list_customerName itself, so handler_getCustomerList only refills that
		// list and calls notifyDataSetChanged.
		adapter_customer = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_customerName);
		adapter_customer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_customer.setAdapter(adapter_customer);
		spinner_customer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the "其他" entry with no customer behind it, so 0 is sent as
				// CustomerId.
				if(position ==0){
					customerId = 0;
				}else{
					Model_customer model = hashMap.get(position);
					customerId = model.CustomerId;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		adapter_taskType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, BaseApp.task_type);
		adapter_taskType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_type.setAdapter(adapter_taskType);
		spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position doubles as the type id, e.g. the third entry of BaseApp.task_type
				// is sent as TaskType 2.
				taskTypeId = position ;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	}
	
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.task_add_et_endTime:
				Util_dialog.showDatePickerDialog(Task_addActivity.this, dateSetListener, MyConstant.CALENDAR);
				break;
			case R.id.task_add_btn_submit:
			case R.id.main_title_button_right:
				str_name = et_name.getText().toString();
				str_content = et_content.getText().toString();
				// Checks run in the order name, executors, end date, content, and stop at the
				// first failure; a missing date opens the picker instead of showing a message.
				if(str_name == null || "".equals(str_name)){
					Toast.makeText(Task_addActivity.this, "请填写任务名称", Toast.LENGTH_SHORT).show();
					et_name.requestFocus();
				}else if(str_receivePeple == null || "".equals(str_receivePeple)){
					Toast.makeText(Task_addActivity.this, "请填写执行人", Toast.LENGTH_SHORT).show();
				}else if(str_endDate == null || "".equals(str_endDate)){
				
					Util_dialog.showDatePickerDialog(Task_addActivity.this, dateSetListener, MyConstant.CALENDAR);
				}else if(str_content == null || "".equals(str_content)){
					Toast.makeText(Task_addActivity.this, "请填写任务内容", Toast.LENGTH_SHORT).show();
					et_content.requestFocus();
					et_endDate.setText("");
					str_endDate = null;// the date is picked again, as the cleared field shows
				}else{
					try {
						// A JSONException is only logged, and the send still goes ahead with
						// whatever fields were set.
						jsonObject.put("TaskName", str_name);
						jsonObject.put("Description", str_content);
						jsonObject.put("OverTime", str_endDate);
						jsonObject.put("TaskType", taskTypeId);
						jsonObject.put("CreateUserId", BaseApp.instance.getUserModel().UserId);
						jsonObject.put("AccountId", BaseApp.instance.getUserModel().AccountID);
						// e.g. UserIds 3 and 7 give "3,7,", trailing comma included.
						jsonObject.put("AcceptUserIds", sb_receiveIds.toString());
						jsonObject.put("CustomerId", customerId);
					} catch (JSONException e) {
						Log.i("Exception", Tag+e.toString());
					}
					mProgressDialogSend.show();
					// No second send while this one runs, even with the dialog cancelled.
					btn_submit.setEnabled(false);
					bt_right.setEnabled(false);
					MyConstant.EXECUTOR_SERVICE.execute(new SendDataRunnable());
				}
				break;
			
			case R.id.task_add_et_executor:
		
				mMultiChoicDialog = new Dialog_MultiChoice(Task_addActivity.this, list_underlingName, booleans);
			
				mMultiChoicDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both results are rebuilt from scratch on each OK, so deselected people
						// drop out.
						sb_receiveIds.setLength(0);
						str_receivePeple = "";
						boolean[] selItems = mMultiChoicDialog.getSelectItem();
						// Index i matches list_underling because the name list was built from it
						// in the same order.
						for (int i = 0; i < selItems.length; i++) {
							if (selItems[i]) {
								sb_receiveIds.append(list_underling.get(i).UserId+",");
								str_receivePeple += list_underling.get(i).UserName+",";
							}
						}
						
						// Strips the trailing comma for display only: "A,B," shows as "A,B"; with
						// nothing chosen, the field is cleared.
						int lastComma = str_receivePeple.lastIndexOf(",");
						et_executor.setText(lastComma >= 0 ? str_receivePeple.substring(0, lastComma) : "");
					}
				});
				mMultiChoicDialog.show();
				break;
			default:
				break;
			}
		}
	};
	private Handler handler_getUnderlingList = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A null or empty list leaves booleans unchanged and shows the "no executors" toast.
			list_underling = (ArrayList<Model_user>) msg.obj;
			list_underlingName.clear();
			if(list_underling != null && list_underling.size() != 0){
				list_underlingName.clear();
				booleans =  new boolean[list_underling.size()];
				for (int i = 0; i < list_underling.size(); i++) {
					
					String str = list_underling.get(i).UserName;
					// Names of 8 or more characters are cut to their first 8 plus "...", so a
					// 10-character name shows as 11 characters.
					if(str.length() >= 8){
						str = str.substring(0, 8) + "...";
					}
					list_underlingName.add(i, str);
				}
			

			}else{
				Toast.makeText(Task_addActivity.this, "没有执行人", Toast.LENGTH_SHORT).show();
			}
			mProgressDialogGet.dismiss();
		};
	};
	private Handler handler_getCustomerList = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			list_customer = (ArrayList<Model_customer>) msg.obj;
			list_customerName.clear();
			hashMap.clear();
			for (int i = 0; i < list_customer.size(); i++) {
				String str = list_customer.get(i).customerName;
				if(str.length() >= 8){
					// Customer names of 8 or more characters keep 7 characters plus "...", so a
					// 10-character name shows as 10 characters.
					str = str.substring(0, 7) + "...";
				}
				list_customerName.add(i, str);
				// spinner position 0 is "其他", so customers start at position 1
				hashMap.put(i + 1, list_customer.get(i));
			}
			// Inserting "其他" at 0 after the loop shifts every customer name up one, which matches
			// the i + 1 keys in hashMap.
			list_customerName.add(0, "其他");
			adapter_customer.notifyDataSetChanged();
			mProgressDialogGet.dismiss();
		};
	};
	
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			jsonObject = new JSONObject();
			MyConstant.CALENDAR.set(Calendar.YEAR, year);
			MyConstant.CALENDAR.set(Calendar.MONTH, monthOfYear);
			MyConstant.CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// The picked day is written into the shared MyConstant.CALENDAR and formatted with
			// MyConstant.DATE_FORMAT; the string is both shown and sent as OverTime.
			str_endDate = MyConstant.DATE_FORMAT.format(MyConstant.CALENDAR.getTime());
			et_endDate.setText(str_endDate);
		}
	};
	
	private Handler sendDataHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			boolean isSuccess = (Boolean) msg.obj;
			if(isSuccess){
				Toast.makeText(Task_addActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				// On success the screen closes; on failure both submit buttons are enabled again
				// for another try.
				finish();
			}else{
				Toast.makeText(Task_addActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				btn_submit.setEnabled(true);
				bt_right.setEnabled(true);
			}
			mProgressDialogSend.dismiss();
		};
	};
	/*************************************************************		服务器连接线程		*********************************/
	private class Runnable_getCustomerList implements Runnable{

		@Override
		public void run() {
			
			Message msg = handler_getCustomerList.obtainMessage();
			// Runs off the UI thread; the result is posted back, so only the handler touches the
			// lists and the adapter.
			msg.obj = Server_customer.GetCustomerModelSEList(BaseApp.instance.getUserModel().UserId);
			handler_getCustomerList.sendMessage(msg);
		}
		
	}
	class Runnable_getUnderlingList implements Runnable{

		@Override
		public void run() {
			// If the fetch throws, the stack trace is printed and no message is posted, so the
			// handler does not run.
			try{
				Message msg = handler_getUnderlingList.obtainMessage();
				msg.obj = Server_user.Users_GetByLeaderPermission(BaseApp.instance.getUserModel().UserId);
				handler_getUnderlingList.sendMessage(msg);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
	}
	class SendDataRunnable implements Runnable{

		@Override
		public void run() {
			Message msg = sendDataHandler.obtainMessage();
			// Sends the JSON built on the submit path; the buttons stay disabled until
			// sendDataHandler replies.
			msg.obj = Server_task.Task_Add(jsonObject.toString());
			sendDataHandler.sendMessage(msg);
		}
		
	}
	private void headLayoutInit(){
		textview_title.setText(R.string.new_task);
		bt_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText(R.string.submit);
		bt_right.setOnClickListener(myClickListener);
	}
	
}
