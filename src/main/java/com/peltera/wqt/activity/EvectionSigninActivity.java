/*
 * Business-trip sign-in that reuses the base class's location check and submit flow. It changes
 * only the layout and title, adds a Remark field to the JSON, and sends through a different server
 * call.
 */
package com.peltera.wqt.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.peltera.wqt.R;
import com.peltera.wqt.serverInterface.Server_signin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出差签到：同考勤签到，另填备注
 */
public class EvectionSigninActivity extends Signin_workActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textview_title.setText(R.string.signin_evection);
	}

	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.evection_signin);
	}

	@Override
	protected void putExtraData(JSONObject jsonObject) throws JSONException {
		// Called on the main thread while the base class builds the JSON, before the worker
		// starts, so reading the view here is allowed.
		jsonObject.put("Remark", ((EditText) findViewById(R.id.evection_signin_et_remark)).getText().toString().trim());
	}

	@Override
	protected String[] send(String jsonData) {
		return Server_signin.evectionSignin(jsonData);
	}
}
