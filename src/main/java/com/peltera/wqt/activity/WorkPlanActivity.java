/*
 * Lets the user pick a plan title from BaseApp.plan_title and fill five text fields, then sends
 * them as one JSON object through Server_workPlan.WorkPlan_Add. On submit, the click handler joins
 * the five fields, each preceded by a fixed character, and rejects a form where all five are
 * empty. It then writes the user and plan fields into jsonObject, shows a dialog, disables the
 * button and runs Runnable_sendData on MyConstant.EXECUTOR_SERVICE. The runnable posts the Boolean
 * result to handler_sendData on the main thread. That handler closes the screen on success, or
 * re-enables the button on failure.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.serverInterface.Server_workPlan;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkPlanActivity extends AbstractHeadActivity {

	private EditText et_content1, et_content2, et_content3, et_content4, et_content5;
	private Button btn_submit;
	private Spinner spinner_title;
	private ArrayAdapter<String> spinnerAdapter;
	private ProgressDialog mProgressDialogSend;

	
	/**
	 * str_title is set only by the spinner's selection callback and stays null until the spinner
	 * reports a selection.
	 */
	private String str_title, str_content;
	/**
	 * One object is reused for every submit. Each put replaces the same five keys, so a retry
	 * overwrites the earlier values.
	 */
	private JSONObject jsonObject = new JSONObject();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		headLayoutInit();
		mainViewInit();
	}
	
	private void mainViewInit()
	{
		// Built once and reused for every submit. Cancelling it only hides the dialog; the send
		// keeps running.
		mProgressDialogSend = new ProgressDialog(this);
		mProgressDialogSend.setMessage(getResources().getText(R.string.sendDataing));
		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogSend.setCancelable(true); 
		
		et_content1 = (EditText)findViewById(R.id.work_plan_et_content1);
		et_content2 = (EditText)findViewById(R.id.work_plan_et_content2);
		et_content3 = (EditText)findViewById(R.id.work_plan_et_content3);
		et_content4 = (EditText)findViewById(R.id.work_plan_et_content4);
		et_content5 = (EditText)findViewById(R.id.work_plan_et_content5);

		btn_submit = (Button)findViewById(R.id.work_plan_btn_submit);
		btn_submit.setOnClickListener(clickListener);
		
		spinner_title = (Spinner)findViewById(R.id.work_plan_title);
		// The adapter and the selection listener both index BaseApp.plan_title, so a spinner
		// position maps to the same entry in both.
		spinnerAdapter = new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item,BaseApp.plan_title);
		//style of the drop-down items
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_title.setAdapter(spinnerAdapter);
		
		spinner_title.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				str_title = BaseApp.plan_title.get(position);
				Log.i("result",str_title);
			} 
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	
			}
		});		
	}
	
		
	private void headLayoutInit()
	{		
		textview_title.setText(R.string.workplan);
		
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
	}
	
	class Runnable_sendData implements Runnable 
	{
		@Override
		public void run()
		{ 
			Message msg = handler_sendData.obtainMessage();
			// jsonObject is one shared field. The submit button stays disabled until this send
			// fails, so no other submit writes to it meanwhile.
			msg.obj = Server_workPlan.WorkPlan_Add(jsonObject.toString());
			handler_sendData.sendMessage(msg);
		}
	}
	
	private Handler handler_sendData = new Handler(){
		public void handleMessage(Message msg){
			// WorkPlan_Add's result must be a non-null Boolean, since it is unboxed here.
			boolean isSuccess = (Boolean) msg.obj;
			if(isSuccess){
				Toast.makeText(WorkPlanActivity.this, "\u63d0\u4ea4\u6210\u529f", Toast.LENGTH_SHORT).show();
				WorkPlanActivity.this.finish();
			}else{
				Toast.makeText(WorkPlanActivity.this, "\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
				btn_submit.setEnabled(true);
			}
			// The dialog is dismissed on both outcomes. On failure, the re-enabled button allows
			// another try.
			mProgressDialogSend.dismiss();
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// A click from a view with id main_title_button_right takes the same submit path.
			case R.id.main_title_button_right:
			case R.id.work_plan_btn_submit:
				str_content = "\u4e00"+et_content1.getText().toString()+"\u4e8c"+et_content2.getText().toString()+"\u4e09"
						+et_content3.getText().toString()+"\u56db"+et_content4.getText().toString()+"\u4e94"+et_content5.getText().toString();
				// Checks the fields' lengths, not the joined string, because the joined string
				// always contains the five marker characters. For example, four characters in
				// field 3 alone give a sum of 4 and the submit goes on; all empty gives 0, a
				// toast, and focus moves to field 1.
				if (et_content1.length() + et_content2.length() + et_content3.length() + et_content4.length() + et_content5.length() == 0){
					Toast.makeText(WorkPlanActivity.this, "\u8bf7\u586b\u5199\u8ba1\u5212\u5185\u5bb9", Toast.LENGTH_SHORT).show();
					et_content1.requestFocus();
					return;
				}
				
				try{
					// If a put throws, the exception is only logged and the send still goes ahead
					// with whatever keys were already written.
					jsonObject.put("AccountId", BaseApp.instance.getUserModel().AccountID);
					jsonObject.put("UserId", BaseApp.instance.getUserModel().UserId);
					jsonObject.put("UserName", BaseApp.instance.getUserModel().UserName);
					jsonObject.put("PlanName", str_title);
					jsonObject.put("Description", str_content);
				} catch(JSONException e){
					Log.i("Exception",e.toString());
				}
				mProgressDialogSend.show();//send server
				// No second send while this one runs, even with the dialog cancelled.
				btn_submit.setEnabled(false);
				MyConstant.EXECUTOR_SERVICE.execute(new Runnable_sendData());
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.work_plan);
	}
	
}
