/*
 * Builds and submits a new work-order form. On creation it shows a loading dialog and fetches the
 * current user's department users on MyConstant.EXECUTOR_SERVICE, and handler_getUnderlingList
 * fills the executor spinner with their shortened names on the main thread. Choosing a spinner
 * entry stores that user's UserId in receivePersonId. The two date fields open pickers that write
 * through the shared MyConstant.CALENDAR. Submit, from either the form button or the header's
 * right button, validates the trimmed fields in order, builds jsonObject and sends it on the
 * executor, and handler_sendData closes the screen on success or re-enables both buttons on
 * failure.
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
import com.peltera.wqt.serverInterface.Server_user;
import com.peltera.wqt.serverInterface.Server_worksheet;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;
import com.peltera.wqt.util.Util_dialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工单添加界面
 * 
 */

public class Worksheet_addActivity extends AbstractHeadActivity
{
	/**
	 * Read once when the activity is constructed, and used for the department query, the sender id
	 * and the account id in the submitted JSON.
	 */
	private Model_user						userModel			= BaseApp.instance.getUserModel();

	private TextView						tv_sendPerson;								//发件人
	private Spinner							spinner_executor;							//下属spinner
	private EditText						et_sheetNumber;								//工单编号
	private EditText						et_beginTime;								//开始时间
	private EditText						et_endTime;									//结束时间
	private EditText						et_address;									//地点
	private EditText						et_content;									//内容
	private Button							btn_submit;								//提交按钮

	private String							str_sheetNumber;							//工单编号
	private String							str_beginTime;								//开始时间
	private String							str_endTime;								//结束时间
	private String							str_address;								//地点
	private String							str_content;								//内容

	/**
	 * Built over list_underlingName, so that list must stay the same instance and is only cleared
	 * and refilled in place.
	 */
	private ArrayAdapter<String>			adapter_underling;							//下属ArrayAdapter
	/**
	 * Replaced wholesale by handler_getUnderlingList with the server result, and indexed by
	 * spinner position to find the chosen user.
	 */
	private ArrayList<Model_user>			list_underling		= new ArrayList<Model_user>();				//保存执行人的对象
	private ArrayList<String>				list_underlingName	= new ArrayList<String>();				//保存执行人的名字

	/**
	 * -1 means no executor has been chosen, and submit refuses while it stays -1.
	 */
	private int								receivePersonId		= -1;						//执行人的ID
	/**
	 * Written on the main thread in setSubmit and read by SendDataRunnable on a worker thread.
	 */
	private JSONObject						jsonObject;

	private ProgressDialog					mProgressDialogGet;
	private ProgressDialog					mProgressDialogSend;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getData runs before mainViewInt creates adapter_underling. This works because the load
		// result reaches the main-thread handler only after onCreate has returned.
		getData();
		headLayoutInit();
		mainViewInt();
	}

	private void mainViewInt()
	{
		mProgressDialogSend = new ProgressDialog(Worksheet_addActivity.this);
		mProgressDialogSend.setMessage(getResources().getText(R.string.sendDataing));
		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogSend.setCancelable(true);

		tv_sendPerson = (TextView) findViewById(R.id.work_sheet_tv_sender);
		spinner_executor = (Spinner) findViewById(R.id.work_sheet_spinner_executor);
		et_sheetNumber = (EditText) findViewById(R.id.work_sheet_et_number);
		et_beginTime = (EditText) findViewById(R.id.work_sheet_et_begintime);
		et_endTime = (EditText) findViewById(R.id.work_sheet_et_endtime);
		et_address = (EditText) findViewById(R.id.work_sheet_et_address);
		et_content = (EditText) findViewById(R.id.work_sheet_add_et_content);
		et_sheetNumber = (EditText) findViewById(R.id.work_sheet_et_number);
		btn_submit = (Button) findViewById(R.id.work_sheet_add_btn_submit);

		tv_sendPerson.setText(BaseApp.instance.getUserModel().UserName);
		et_beginTime.setOnClickListener(myClickListener);
		et_endTime.setOnClickListener(myClickListener);
		btn_submit.setOnClickListener(myClickListener);

		adapter_underling = new ArrayAdapter<String>(Worksheet_addActivity.this,
				android.R.layout.simple_spinner_item, list_underlingName);
		adapter_underling.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_executor.setAdapter(adapter_underling);
		spinner_executor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{

				// Position maps straight onto list_underling because the handler adds the names in
				// the same order as the users.
				receivePersonId = list_underling.get(position).UserId;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	private void getData()
	{
		mProgressDialogGet = new ProgressDialog(Worksheet_addActivity.this);
		mProgressDialogGet.setMessage(getResources().getText(R.string.getDataing));
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogGet.setCancelable(true);
		mProgressDialogGet.show();

		MyConstant.EXECUTOR_SERVICE.submit(new Runnable_getUnderlingList());
	}

	private void headLayoutInit()
	{
		textview_title.setText(R.string.worksheet_manage);
		bt_left.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText(R.string.submit);
		bt_right.setOnClickListener(myClickListener);
	}

	@Override
	protected void setContentViewServer()
	{
		setContentView(R.layout.worksheet_add);
	}

	private Handler	handler_getUnderlingList	= new Handler()
												{
													@Override
													public void handleMessage(Message msg)
													{
														// msg.obj is whatever Server_user.GetDepartmentUsers
														// returned, so it may be null. The null check below
														// handles that.
														list_underling = (ArrayList<Model_user>) msg.obj;
														list_underlingName.clear();

														if (list_underling == null
																|| list_underling.size() == 0)
														{
															Toast.makeText(
																	Worksheet_addActivity.this,
																	"没有执行人", Toast.LENGTH_SHORT).show();
														}
														else
														{
															for (int i = 0; i < list_underling.size(); i++)
															{
																String str = list_underling.get(i).UserName;
																// A name of 8 or more characters keeps its first 8
																// and gains "...". For example, a 10-character name
																// shows as 11 characters, and a name of exactly 8
																// also gets "...".
																if (str.length() >= 8)
																{
																	str = str.substring(0, 8) + "...";
																}
																// The list was just cleared, so inserting at i is
																// the same as appending.
																list_underlingName.add(i, str);
															}
															adapter_underling.notifyDataSetChanged();
														}
														// Runs on both branches, so the loading dialog
														// closes even when there are no users.
														mProgressDialogGet.dismiss();
													}
												};

	/**
	 * If the server call throws, no message is sent and the loading dialog stays until the user
	 * cancels it.
	 */
	class Runnable_getUnderlingList implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				Message msg = handler_getUnderlingList.obtainMessage();
				msg.obj = Server_user.GetDepartmentUsers(userModel.UserId);
				handler_getUnderlingList.sendMessage(msg);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Shared by both date fields, the form's submit button and the header's right button, which is
	 * why both submit ids fall into one case.
	 */
	private View.OnClickListener	myClickListener	= new View.OnClickListener()
									{

										@Override
										public void onClick(View v)
										{
											switch (v.getId())
											{
												case R.id.work_sheet_et_begintime:
													Util_dialog.showDatePickerDialog(
															Worksheet_addActivity.this,
															beginDateListener,
															MyConstant.CALENDAR);
													break;

												case R.id.work_sheet_et_endtime:
													Util_dialog.showDatePickerDialog(
															Worksheet_addActivity.this,
															endDateListener, MyConstant.CALENDAR);
													break;

												case R.id.main_title_button_right:
												case R.id.work_sheet_add_btn_submit:
													str_sheetNumber = et_sheetNumber.getText()
															.toString().trim();
													str_beginTime = et_beginTime.getText()
															.toString().trim();
													str_endTime = et_endTime.getText().toString()
															.trim();
													str_address = et_address.getText().toString()
															.trim();
													str_content = et_content.getText().toString()
															.trim();

													// Fields are checked in this order and only the
													// first failure is reported. Only number, address
													// and content also move the focus.
													if (str_sheetNumber == null
															|| "".equals(str_sheetNumber))
													{
														Toast.makeText(Worksheet_addActivity.this,
																"请填写工单编号", Toast.LENGTH_SHORT)
																.show();
														et_sheetNumber.requestFocus();
													}
													else if (str_beginTime == null
															|| "".equals(str_beginTime))
													{
														Toast.makeText(Worksheet_addActivity.this,
																"请填写开始时间", Toast.LENGTH_SHORT)
																.show();
													}
													else if (str_endTime == null
															|| "".equals(str_endTime))
													{
														Toast.makeText(Worksheet_addActivity.this,
																"请填写结束时间", Toast.LENGTH_SHORT)
																.show();
													}
													else if (str_address == null
															|| "".equals(str_address))
													{
														Toast.makeText(Worksheet_addActivity.this,
																"请填写地点", Toast.LENGTH_SHORT)
																.show();
														et_address.requestFocus();
													}
													else if (str_content == null
															|| "".equals(str_content))
													{
														Toast.makeText(Worksheet_addActivity.this,
																"请填写工单内容", Toast.LENGTH_SHORT)
																.show();
														et_content.requestFocus();
													}
													else if (receivePersonId == -1)
													{
														Toast.makeText(Worksheet_addActivity.this,
																"没有执行人", Toast.LENGTH_SHORT)
																.show();
													}
													else
													{
														setSubmit();
													}
													break;

												default:
													break;
											}

										}

										private void setSubmit()
										{
											// A new object is built for each submit, so keys from
											// an earlier attempt do not carry over.
											jsonObject = new JSONObject();
											try
											{
												jsonObject.put("AccountId", userModel.AccountID);
												jsonObject.put("UserId_Send", userModel.UserId);
												jsonObject.put("UserId_Receive", receivePersonId);
												jsonObject.put("SerialNO", str_sheetNumber);
												jsonObject.put("Description", str_content);
												jsonObject.put("ExecuteAddress", str_address);
												jsonObject.put("StartDate", str_beginTime);
												jsonObject.put("EndDate", str_endTime);
											}
											catch (JSONException e)
											{
												// A JSONException is only logged, and the send goes
												// ahead with whatever keys were already put.
												Log.i("Exception", e.toString());
											}

											mProgressDialogSend.show();
											// No second send while this one runs, even with the
											// dialog cancelled.
											btn_submit.setEnabled(false);
											bt_right.setEnabled(false);
											MyConstant.EXECUTOR_SERVICE
													.execute(new SendDataRunnable());
										}
									};

	private Handler	handler_sendData	= new Handler()
										{
											@Override
											public void handleMessage(Message msg)
											{
												// Unboxes the result of
												// Server_worksheet.WorkBill_Add into a boolean.
												boolean isSuccess = (Boolean) msg.obj;
												if (isSuccess)
												{
													Toast.makeText(Worksheet_addActivity.this,
															"提交成功", Toast.LENGTH_SHORT).show();
													// On success the screen closes, so the buttons are
													// left disabled.
													Worksheet_addActivity.this.finish();
												}
												else
												{
													Toast.makeText(Worksheet_addActivity.this,
															"提交失败", Toast.LENGTH_SHORT).show();
													// Re-enabled only on failure, so the user can retry
													// with the same form.
													btn_submit.setEnabled(true);
													bt_right.setEnabled(true);
												}
												mProgressDialogSend.dismiss();
											}
										};

	class SendDataRunnable implements Runnable
	{

		@Override
		public void run()
		{
			Message msg = handler_sendData.obtainMessage();
			msg.obj = Server_worksheet.WorkBill_Add(jsonObject.toString());
			handler_sendData.sendMessage(msg);
		}
	}

	/**
	 * The begin and end listeners both write into the shared MyConstant.CALENDAR, the same object
	 * passed to showDatePickerDialog.
	 */
	private DatePickerDialog.OnDateSetListener	beginDateListener	= new DatePickerDialog.OnDateSetListener()
													{
														@Override
														public void onDateSet(DatePicker view,
																int year, int monthOfYear,
																int dayOfMonth)
														{

															MyConstant.CALENDAR.set(Calendar.YEAR, year);
															// DatePicker months and Calendar.MONTH are both
															// zero-based, so monthOfYear is stored unchanged.
															MyConstant.CALENDAR.set(Calendar.MONTH, monthOfYear);
															MyConstant.CALENDAR.set(Calendar.DATE, dayOfMonth);
															// The formatted text goes into the field, and submit
															// reads str_beginTime back from that field.
															str_beginTime = MyConstant.DATE_FORMAT.format(MyConstant.CALENDAR
																	.getTime());
															et_beginTime.setText(str_beginTime);
														}
													};

	private DatePickerDialog.OnDateSetListener	endDateListener	= new DatePickerDialog.OnDateSetListener()
												{
													@Override
													public void onDateSet(DatePicker view,
															int year, int monthOfYear,
															int dayOfMonth)
													{

														MyConstant.CALENDAR.set(Calendar.YEAR, year);
														MyConstant.CALENDAR.set(Calendar.MONTH, monthOfYear);
														MyConstant.CALENDAR.set(Calendar.DATE, dayOfMonth);
														str_endTime = MyConstant.DATE_FORMAT.format(MyConstant.CALENDAR
																.getTime());
														et_endTime.setText(str_endTime);
													}
												};

}
