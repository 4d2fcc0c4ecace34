/*
 * Collects a business-trip request (reason, departure place, destination, start and end date),
 * checks each field in turn and submits it to the server on a background executor. The two date
 * listeners write into the shared MyConstant.CALENDAR and format it into str_startDate and
 * str_endDate. The end-date listener also creates the jsonObject that submit fills. On submit the
 * code builds list_json, shows a spinner and runs Runnable_sendData, which stores the reply in
 * strs and posts a Boolean to sendDataHandler on the main thread. There the dialog is dismissed,
 * and the screen closes on success.
 */
package com.peltera.wqt.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.serverInterface.Server_evection;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;
import com.peltera.wqt.util.Util_dialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class EvectionApplyActivity extends AbstractHeadActivity {
	//初始化数据
	private EditText 		et_evectionReason;
	private EditText 		et_leavePlace;
	private EditText 		et_arrivePlace;
	private EditText 		et_startDate;
	private EditText 		et_endDate;
	private TextView 		tv_applyPerson;
	private TextView 		tv_applyTime;
	private Button 			btn_submit;
	private String 			str_evectionReason;
	private String 			str_leavePlace;
	private String 			str_arrivePlace;
	private String 			str_startDate;
	private String 			str_endDate;
	/**
	 * Prefix for the log line written when a JSON put fails.
	 */
	private String 			Tag = getClass().getSimpleName();
	private ProgressDialog 	mProgressDialogSend;
	private ArrayList<String> list_json = new ArrayList<String>();
	/**
	 * Created only by endDateListener, so it exists once an end date has been picked; submit
	 * requires a non-empty str_endDate, which that listener sets at the same time.
	 */
	private JSONObject jsonObject;
	/**
	 * Server reply, written on the worker thread and read in sendDataHandler: index 0 is parsed as
	 * the success flag, and index 1 is shown as the apply time on success.
	 */
	private String[] strs;
	
	//定义日期控件的响应事件
	DatePickerDialog.OnDateSetListener startDateListener =  new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			// DatePicker months and Calendar.MONTH are both zero-based, so monthOfYear is stored
			// as is: picking 5 March gives monthOfYear 2 and Calendar.MONTH 2. The formatted text
			// is both shown and sent as StartDate.
			MyConstant.CALENDAR.set(Calendar.YEAR, year);
			MyConstant.CALENDAR.set(Calendar.MONTH,monthOfYear);
			MyConstant.CALENDAR.set(Calendar.DAY_OF_MONTH,dayOfMonth);
			str_startDate = MyConstant.DATE_FORMAT.format(MyConstant.CALENDAR.getTime());
			et_startDate.setText(str_startDate);
		}
	};
	DatePickerDialog.OnDateSetListener endDateListener =   new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			// Each end-date pick starts a new JSON object, dropping any keys put by an earlier
			// failed submit.
			jsonObject 	 =	new JSONObject();
			MyConstant.CALENDAR.set(Calendar.YEAR, year);
			MyConstant.CALENDAR.set(Calendar.MONTH,monthOfYear);
			MyConstant.CALENDAR.set(Calendar.DAY_OF_MONTH,dayOfMonth);
			//将日期转化为字符串
			str_endDate =MyConstant.DATE_FORMAT.format(MyConstant.CALENDAR.getTime());
			et_endDate.setText(str_endDate);
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headLayoutInit();
		mainLayoutInit();
	}
	/**
	 * @Title: mainLayoutInit
	 * @Description: 初始化主视图
	 */
	private void mainLayoutInit() {
		tv_applyPerson = (TextView) findViewById(R.id.tv_evection_apply_applyPerson);
		tv_applyTime =(TextView) findViewById(R.id.tv_evection_apply_applyTime);
		et_evectionReason = (EditText) findViewById(R.id.evection_apply_et_evectionReason);
		et_leavePlace = (EditText) findViewById(R.id.evection_apply_et_leavePlace);
		et_arrivePlace = (EditText) findViewById(R.id.evection_apply_et_arrivePlace);
		et_startDate = (EditText) findViewById(R.id.evection_apply_et_startDate);
		et_endDate = (EditText) findViewById(R.id.evection_apply_et_endDate);
		btn_submit = (Button) findViewById(R.id.evection_apply_btn_submit);
		//设置控件显式内容
		tv_applyPerson.setText(BaseApp.instance.getUserModel().UserName);
		//注册事件监听器
		et_startDate.setOnClickListener(myClickListener);
		// Both date fields and the bottom button go to myClickListener, which dispatches on the
		// view id.
		et_endDate.setOnClickListener(myClickListener);
		btn_submit.setOnClickListener(myClickListener);
	}
	
	/**
	 * @Title: headLayoutInit
	 * @Description: 初始化头视图
	 */
	private void headLayoutInit() {
		textview_title.setText(R.string.evection_apply);
		bt_left.setText(R.string.app_back);
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText(R.string.submit);
		// The header submit button shares myClickListener; its id main_title_button_right falls
		// into the same case as the bottom submit button.
		bt_right.setOnClickListener(myClickListener);
	}
	
	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.evection_apply);
	}

	/**
	 * @Fields myClickListener : 点击事件监听器
	 */
	private View.OnClickListener myClickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.evection_apply_et_startDate:
				Util_dialog.showDatePickerDialog(EvectionApplyActivity.this,
						startDateListener, MyConstant.CALENDAR);
				break;
			case R.id.evection_apply_et_endDate:
				Util_dialog.showDatePickerDialog(EvectionApplyActivity.this,
						endDateListener, MyConstant.CALENDAR);
				break;
			case R.id.main_title_button_right:
			case R.id.evection_apply_btn_submit:
				//获取EditText中的值
				str_evectionReason = et_evectionReason.getText().toString();
				str_leavePlace = et_leavePlace.getText().toString();
				str_arrivePlace = et_arrivePlace.getText().toString();
				if (str_evectionReason == null || "".equals(str_evectionReason)) {
					Toast.makeText(EvectionApplyActivity.this,"\u8bf7\u586b\u5199\u51fa\u5dee\u4e8b\u7531",Toast.LENGTH_SHORT).show();
					et_evectionReason.requestFocus();
					// An empty reason also clears the end date, so the end-date picker must be
					// used again before submit can succeed, which also recreates jsonObject.
					et_endDate.setText("");
					str_endDate = "";
				} else {
					if (str_leavePlace == null || "".equals(str_leavePlace)) {
						Toast.makeText(EvectionApplyActivity.this,"\u8bf7\u586b\u5199\u51fa\u53d1\u5730",Toast.LENGTH_SHORT).show();
						et_leavePlace.requestFocus();
					} else {
						if (str_arrivePlace == null || "".equals(str_arrivePlace)) {
							Toast.makeText(EvectionApplyActivity.this,"\u8bf7\u586b\u5199\u76ee\u7684\u5730",Toast.LENGTH_SHORT).show();
							et_arrivePlace.requestFocus();
						} else {
							// A missing date opens its picker instead of showing a toast; the
							// string is only set once the user confirms a date.
							if (str_startDate == null || "".equals(str_startDate)) {
								Util_dialog.showDatePickerDialog(
										EvectionApplyActivity.this,
										startDateListener,
										MyConstant.CALENDAR);
							} else {
								if (str_endDate == null || "".equals(str_endDate)) {
									Util_dialog.showDatePickerDialog(
											EvectionApplyActivity.this,
											endDateListener,
											MyConstant.CALENDAR);
								} else {
									//将数据打包成字符串
									try {
										jsonObject.put("Reason",str_evectionReason);
										jsonObject.put("StartAddress",str_leavePlace);
										jsonObject.put("EndAddress",str_arrivePlace);
										jsonObject.put("StartDate",str_startDate);
										jsonObject.put("EndDate",str_endDate);
									} catch (JSONException e) {
										// A failed put is only logged; the object is still sent
										// with whatever keys were set.
										Log.i("Exception",Tag+e.toString());
									}
									// list_json holds only this submit's object and is sent whole as
									// its toString, e.g. [{"Reason":...}].
									list_json.clear();
									list_json.add(jsonObject.toString());
									mProgressDialogSend = new ProgressDialog(EvectionApplyActivity.this);
									mProgressDialogSend.setMessage(EvectionApplyActivity.this.getResources().getText(R.string.sendDataing));
									mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									// Cancelable, so the user can close the spinner while the
									// request keeps running; the handler still calls dismiss
									// later.
									mProgressDialogSend.setCancelable(true);
									mProgressDialogSend.show();
									MyConstant.EXECUTOR_SERVICE.execute(new Runnable_sendData());
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * @ClassName: Runnable_sendData
	 * @Description: 提交数据
	 */
	class Runnable_sendData implements Runnable{
		@Override
		public void run() {
			// Runs on MyConstant.EXECUTOR_SERVICE, off the main thread; user id, name and account
			// id come from the logged-in user model.
			strs = Server_evection.evectionApply(BaseApp.instance.getUserModel().UserId,BaseApp.instance.getUserModel().UserName, BaseApp.instance.getUserModel().AccountID, list_json.toString());
			Message msg = sendDataHandler.obtainMessage();
			// Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
			// or null, counts as failure.
			msg.obj = Boolean.parseBoolean(strs[0]);
			sendDataHandler.sendMessage(msg);
		}
	}
	/**
	 * @Fields sendDataHandler : 处理数据提交返回的数据
	 */
	private Handler sendDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// sendDataHandler is created on the main thread along with the activity, so this runs
			// there and may touch views.
			boolean isSuccess = (Boolean)msg.obj;
			if(isSuccess == true){
				tv_applyTime.setText(strs[1]);
				EvectionApplyActivity.this.finish();
				Toast.makeText(EvectionApplyActivity.this,"\u63d0\u4ea4\u6210\u529f",Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(EvectionApplyActivity.this,"\u63d0\u4ea4\u5931\u8d25",Toast.LENGTH_SHORT).show();
			}
			// Dismissed on both outcomes; on success finish has already been called, but the
			// dialog is still closed in this same call.
			mProgressDialogSend.dismiss();
		};
	};
}
