/*
 * Attendance sign-in built on the base class's location fields. Submit refuses until a fix exists,
 * builds a JSON body from the user and the latest coordinates, lets putExtraData add fields, and
 * calls send on a worker. The reply reaches sendDataHandler on the main thread, which shows the
 * server's time on success. Subclasses override only the layout, the extra fields and the send
 * target, and keep this flow.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractSigninActivity;
import com.peltera.wqt.model.Model_user;
import com.peltera.wqt.serverInterface.Server_signin;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤签到：定位，反查地址，提交
 */
public class Signin_workActivity extends AbstractSigninActivity {

	private TextView		tv_time;
	private ProgressDialog	mProgressDialogSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textview_title.setText(R.string.signin_checkingIn);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Cancelable. A later reply still reaches sendDataHandler, which dismisses the dialog
		// again.
		mProgressDialogSend = new ProgressDialog(this);
		mProgressDialogSend.setMessage(getResources().getText(R.string.sendDataing));
		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogSend.setCancelable(true);

		tv_time = (TextView) findViewById(R.id.signin_work_tv_time);
		findViewById(R.id.signin_work_btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hasLocation) {
					Toast.makeText(Signin_workActivity.this, R.string.location_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				Model_user user = BaseApp.instance.getUserModel();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("UserId", user.UserId);
					jsonObject.put("AccountId", user.AccountID);
					// 地址还没反查到时发空串
					jsonObject.put("Address", address == null ? "" : address);
					jsonObject.put("Latitude", latitude);
					jsonObject.put("Longitude", longitude);
					// Runs after the common fields, so a subclass can add fields and also replace
					// a common one by putting the same key.
					putExtraData(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Serialized on the main thread, so the worker receives a fixed string.
				final String jsonData = jsonObject.toString();
				mProgressDialogSend.show();
				MyConstant.EXECUTOR_SERVICE.execute(new Runnable() {
					@Override
					public void run() {
						Message msg = sendDataHandler.obtainMessage();
						// send runs on the worker thread, so overrides must not touch views.
						msg.obj = send(jsonData);
						sendDataHandler.sendMessage(msg);
					}
				});
			}
		});
	}

	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.signin_work);
	}

	/** 子页面在签到数据中加入自己的字段 */
	protected void putExtraData(JSONObject jsonObject) throws JSONException {
	}

	/** 在工作线程中提交签到 */
	protected String[] send(String jsonData) {
		return Server_signin.attendanceSignin(jsonData);
	}

	/** 回复 "true&时间"，null 或不是 true 即失败 */
	private Handler	sendDataHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialogSend.dismiss();
			String[] result = (String[]) msg.obj;
			if (result == null || !"true".equals(result[0])) {
				Toast.makeText(Signin_workActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			} else {
				// The time appears only when the reply has a second element. For example, {"true",
				// "08:59"} shows 08:59, while {"true"} shows just the success toast.
				if (result.length > 1)
					tv_time.setText(result[1]);
				Toast.makeText(Signin_workActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
