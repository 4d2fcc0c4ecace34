/*
 * Screen for composing and sending a notice to chosen departments. On creation it fetches the
 * current account's departments on a background thread and posts them to a main-thread Handler.
 * That Handler fills a name list, an index-to-department map and a selection array. Tapping the
 * recipient field opens a multi-choice dialog over those names, and its OK button rebuilds the
 * department ID string and the displayed names. Send checks title, content and recipients, builds
 * a JSON body and posts it on a shared executor. A second Handler reports the result, closing the
 * screen on success or re-enabling the button on failure.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.Dialog_MultiChoice;
import com.peltera.wqt.model.Model_department;
import com.peltera.wqt.serverInterface.Server_notice;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAddActivity extends AbstractHeadActivity{
	
	/**
	 * Used only as a prefix for the logged JSON exception.
	 */
	private String ActivityName = NoticeAddActivity.class.getSimpleName();
	
	private EditText et_title;
	private EditText et_content;
	private EditText et_receivePeple;
	private Button btn_send;
	private String str_title;
	private String str_content;
	//定义声明跳出的多选的对话框
	private Dialog_MultiChoice mMultiChoicDialog;
	//定义获取部门数据的对话框
	private ProgressDialog mProgressDialogGet;
	//定义发送通知数据的对话框
	private ProgressDialog mProgressDialogSend;
	//是否发送成功
	private boolean isSuccess;
	private JSONObject jsonObject;
	
	private ArrayList<Model_department> list_departmentModel;
	
	//定义接受部门ID和部门名称
	private HashMap<Integer,Model_department> hashMap = new HashMap<Integer,Model_department>();
	private ArrayList<String> list_departmentName = new ArrayList<String>();
	/**
	 * Stays null until a non-empty department list arrives, and is passed to the dialog as its
	 * initial selection.
	 */
	private boolean[] booleans;
	/**
	 * Keeps its trailing comma when sent as DepartmentId: picking IDs 3 and 7 gives "3,7,".
	 */
	private StringBuilder sb_departmentIds = new StringBuilder();
	/**
	 * An empty value means no recipient has been picked, which blocks sending.
	 */
	private String str_receivePeple = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The fetch starts before the views are bound, but its Handler touches only lists and
		// dialogs, so the order is harmless.
		dataInit();
		headViewsInit();
		mainViewInit();
	}
	
	
	private void mainViewInit() {
		et_title = (EditText) findViewById(R.id.notice_add_et_title);
		et_content = (EditText) findViewById(R.id.notice_add_et_content);
		et_receivePeple = (EditText) findViewById(R.id.notice_add_et_receive);
		
		btn_send = (Button) findViewById(R.id.notice_add_btn_send);
		
		et_receivePeple.setOnClickListener(clickListener);
		btn_send.setOnClickListener(clickListener);
	}
	
	/* 初始化数据 */
	private void dataInit(){
        //定义发送通知数据的对话框
        mProgressDialogSend = new ProgressDialog(NoticeAddActivity.this);
        mProgressDialogSend.setMessage(getResources().getText(R.string.sendDataing));
        mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialogSend.setCancelable(true);
        //定义获取部门数据的对话框
        mProgressDialogGet = new ProgressDialog(NoticeAddActivity.this);
        mProgressDialogGet.setMessage(getResources().getText(R.string.getDataing));
        mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialogGet.setCancelable(true);
        //显示圈圈
        mProgressDialogGet.show();
        //开启线程获取数据
        new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = handler_getDepartmentList.obtainMessage();
				try {
					// If a JSONException is thrown, msg.obj stays null and the handler treats that
					// as "no departments".
					msg.obj = Server_notice.getDepartmentByAccountId(BaseApp.instance.getUserModel().AccountID);
				} catch (JSONException e) {
					// Toast must be shown on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(NoticeAddActivity.this, "获取数据出现错误", Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Sent even after a failure so that the handler always dismisses the loading
				// spinner.
				handler_getDepartmentList.sendMessage(msg);
			}
        }).start();
	}
	
	//多选框按钮监听
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// 点击跳出多选框
			case R.id.notice_add_et_receive:
				//弹出多选框
				mMultiChoicDialog = new Dialog_MultiChoice(NoticeAddActivity.this,
						list_departmentName,booleans);
				mMultiChoicDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both accumulators are cleared first so that pressing OK again does not
						// append to the earlier selection.
						sb_departmentIds.setLength(0);
						str_receivePeple = "";
						boolean[] booleans = mMultiChoicDialog.getSelectItem();
						for(int i=0;i<booleans.length;i++){
							if(booleans[i]){
								sb_departmentIds.append(
										hashMap.get(i).ID+",");
								str_receivePeple += hashMap.get(i).DepartmentName+",";
							}
						}
						// Only the displayed text loses its trailing comma, so "Sales,HR," shows
						// as "Sales,HR". With nothing selected lastComma is -1 and the field is
						// cleared.
						int lastComma = str_receivePeple.lastIndexOf(",");
						et_receivePeple.setText(lastComma >= 0 ? str_receivePeple.substring(0,lastComma) : "");
						
					}
				});
				mMultiChoicDialog.show();
				break;
			//点击发送数据
			case R.id.notice_add_btn_send:
				str_title = et_title.getText().toString().trim();
				str_content = et_content.getText().toString().trim();
				
				// trim() never returns null, so only emptiness decides here.
				if(str_title==null || str_title.equals("")){
					Toast.makeText(NoticeAddActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
					et_title.requestFocus();
					break;
				}
				if(str_content==null || "".equals(str_content)){
					Toast.makeText(NoticeAddActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
					et_content.requestFocus();
					break;
				}
				// Recipients are checked through str_receivePeple, which only the dialog's OK
				// button sets, not the text shown in the field.
				if(str_receivePeple==null || "".equals(str_receivePeple)){
					Toast.makeText(NoticeAddActivity.this, "请填写接收人", Toast.LENGTH_SHORT).show();
					break;
				}
				
				//开始写入到json中，进行数据发射
				jsonObject = new JSONObject();
				try {
					jsonObject.put("AccountId",BaseApp.instance.getUserModel().AccountID);
					jsonObject.put("CreateUserId",BaseApp.instance.getUserModel().UserId);
					
					jsonObject.put("NoticeTitle",str_title);
					jsonObject.put("Description",str_content);
					jsonObject.put("DepartmentId",sb_departmentIds.toString());
					
				} catch (JSONException e) {
					// The failure is only logged, and the send still goes ahead with whatever
					// fields were already put.
					Log.i("Exception", ActivityName+e.toString());
				}
				//显示发射框
				mProgressDialogSend.show();
				// No second send while this one runs, even with the dialog cancelled.
				btn_send.setEnabled(false);
				// The runnable reads the jsonObject field on the executor thread, so the field
				// must be fully built before this call.
				MyConstant.EXECUTOR_SERVICE.execute(new SendDataRunnable());
				break;
				default:break;
			}
		}
	};

	private Handler handler_getDepartmentList = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Unchecked cast, and the value is null when the fetch failed.
			list_departmentModel = (ArrayList<Model_department>) msg.obj;
			if(list_departmentModel!=null && list_departmentModel.size()!=0){
				//初始化部门名称列表和hashmap集合
				list_departmentName.clear();
				hashMap.clear();
				// The array is sized to the list with every entry false, so the dialog first opens
				// with nothing checked.
				booleans = new boolean[list_departmentModel.size()];
				for(int i=0;i<list_departmentModel.size();i++){
					list_departmentName.add(list_departmentModel.get(i).DepartmentName);
					hashMap.put(i, list_departmentModel.get(i));
				}
			}else
				Toast.makeText(NoticeAddActivity.this, "没有部门", Toast.LENGTH_SHORT).show();
			//隐藏http等待框
			mProgressDialogGet.dismiss();
			
		}
	
	};
	
	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.notice_add);
	}

	private void headViewsInit(){
		// init parent header
		textview_title.setText(R.string.notice_add);
		// Back closes the screen without sending anything.
		bt_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	class SendDataRunnable implements Runnable{
		@Override
		public void run() {
			// The network call runs off the main thread, and its result goes through
			// sendDataHandler because toasts and views need the main thread.
			isSuccess = Server_notice.sendNewNotice(jsonObject.toString());
			Message msg =sendDataHandler.obtainMessage();
			msg.obj = isSuccess;
			sendDataHandler.sendMessage(msg);
		}
		
	}
	private Handler sendDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			isSuccess = (Boolean)msg.obj;
			// The spinner is dismissed in both branches, and on failure the button is re-enabled
			// so the user can retry.
			if(isSuccess){
				Toast.makeText(NoticeAddActivity.this, "新建成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(NoticeAddActivity.this, "新建失败", Toast.LENGTH_SHORT).show();
				btn_send.setEnabled(true);
			}
			mProgressDialogSend.dismiss();
		}
		
	};
}
