/*
 * Login screen. If BaseApp already holds a user, it forwards to MainActivity and closes at once.
 * Otherwise it requires both fields to be non-empty after trimming, fetches the user on
 * MyConstant.EXECUTOR_SERVICE, and passes the result to handler_login on the main thread. A
 * non-null user is stored in BaseApp before MainActivity starts, so later screens can read its
 * UserId.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.Model_user;
import com.peltera.wqt.serverInterface.Server_user;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

/**
 * 登录页面；设备已绑定用户时直接进入主页面
 */
public class LoginActivity extends AbstractHeadActivity {
	private EditText et_username, et_password;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BaseApp.instance.getUserModel() != null) {
			startMain();
			// Returns before any view setup, so none of the listeners below are attached on this
			// path.
			return;
		}
		textview_title.setText(R.string.app_login);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_username = (EditText) findViewById(R.id.login_et_username);
		et_password = (EditText) findViewById(R.id.login_et_password);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getText(R.string.app_wait));
		((Button) findViewById(R.id.login_btn_login)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String userName = et_username.getText().toString().trim();
				final String passWord = et_password.getText().toString().trim();
				if (userName.equals("") || passWord.equals("")) {
					Toast.makeText(LoginActivity.this, R.string.login_InfoMust, Toast.LENGTH_SHORT).show();
					return;
				}
				mProgressDialog.show();
				MyConstant.EXECUTOR_SERVICE.execute(new Runnable() {
					@Override
					public void run() {
						Message msg = handler_login.obtainMessage();
						// Any exception leaves msg.obj null, which the handler treats as a failed
						// login, the same as a null user.
						try {
							msg.obj = Server_user.getUserModel(userName, passWord);
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler_login.sendMessage(msg);
					}
				});
			}
		});
	}

	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.login);
	}

	private Handler handler_login = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			Model_user user = (Model_user) msg.obj;
			if (user == null) {
				Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
			} else {
				BaseApp.instance.setUserModel(user);
				startMain();
			}
		};
	};

	private void startMain() {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the login screen, so going back from the main screen does not return
		// here.
		finish();
	}
}
