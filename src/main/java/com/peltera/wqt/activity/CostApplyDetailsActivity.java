/*
 * Shows one cost application passed in the intent extras and, when opened from
 * CostApply_underlingHistoryActivity, lets the viewer pass or refuse it. onCreate reads the
 * Model_cost, sets up the header and views and fills the text fields. Then dataInit decides
 * whether the approval buttons get wired. A button click sends the decision through
 * Server_cost.Expense_LeaderCheck on MyConstant.EXECUTOR_SERVICE. handler_sendData then reports
 * the Boolean result and, on success, returns RESULT_OK to the caller.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.Model_cost;
import com.peltera.wqt.serverInterface.Server_cost;
import com.peltera.wqt.util.MyConstant;

import org.json.JSONException;

public class CostApplyDetailsActivity extends AbstractHeadActivity {
	
	private Model_cost model_costApply;  
	private LinearLayout linearLayout;
	private TextView tv_sum,tv_applyPerson,tv_time,tv_type,tv_purpose,tv_state;
	private Button btn_pass,btn_refuse;
	
	private Bundle _bundle;
	private int id_status;
	private boolean isSuccess;
	private ProgressDialog mProgressDialogGet ;
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  _bundle = getIntent().getExtras();
	  // The model is read from the extras under the simple name of Model_cost, so the launching
	  // screen must store it under that key.
	  model_costApply = (Model_cost) _bundle.getSerializable(Model_cost.class.getSimpleName());
	  
	  headLayoutInit();
	  mainViewInit();
	  // setMainView needs the views found by mainViewInit, so these calls must run in this order.
	  setMainView();
	  dataInit();
	 }
	
	private void dataInit(){
		// The caller marks itself with a classSimpleName extra. Only a match makes the button
		// panel visible and attaches listeners. Otherwise the panel keeps its layout visibility
		// and the buttons get no listener.
		if(CostApply_underlingHistoryActivity.class.getSimpleName().equals(_bundle.get("classSimpleName"))){
			linearLayout.setVisibility(View.VISIBLE);
			btn_pass = (Button) findViewById(R.id.cost_apply_details_btn_pass);
			btn_refuse = (Button) findViewById(R.id.cost_apply_details_btn_refuse);
			
			btn_pass.setOnClickListener(clickListener);
			btn_refuse.setOnClickListener(clickListener);
		}
		
	}
	 
	 private void headLayoutInit(){
	  textview_title.setText(R.string.apply_details);
	  bt_left.setText(R.string.app_back);
	  bt_left.setVisibility(View.VISIBLE);
	  
	  bt_left.setOnClickListener(new View.OnClickListener() {
	   public void onClick(View v) {
	    finish();
	   }
	  });
	 }
	 
	 private void mainViewInit(){
		 mProgressDialogGet = new ProgressDialog(this);
		 mProgressDialogGet.setMessage( getResources().getText(R.string.getDataing) );
		 mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 mProgressDialogGet.setCancelable(true);
		 
		 tv_sum = (TextView) findViewById(R.id.cost_apply_details_tv_sum);
		 tv_applyPerson = (TextView) findViewById(R.id.cost_apply_details_tv_applyPerson);
		 tv_time = (TextView) findViewById(R.id.cost_apply_details_tv_applyTime);
		 tv_type = (TextView) findViewById(R.id.cost_apply_details_tv_type);
		 tv_purpose = (TextView) findViewById(R.id.cost_apply_details_tv_purpose);
		 tv_state = (TextView) findViewById(R.id.cost_apply_details_tv_status);
		 linearLayout = (LinearLayout)findViewById(R.id.cost_apply_details_linearLayout);
	 }
	 private void setMainView(){
		 // Each text view shows the matching Model_cost string as stored, with no formatting here.
		 tv_sum.setText(model_costApply.applySum);
		 tv_applyPerson.setText(model_costApply.applyPerson);
		 tv_time.setText(model_costApply.applyTime);
		 tv_type.setText(model_costApply.type);
		 tv_purpose.setText(model_costApply.purpose);
		 tv_state.setText(model_costApply.status);
	 }
	
	Handler handler_sendData = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.obj holds the Boolean returned by Expense_LeaderCheck.
			isSuccess = (Boolean) msg.obj;
			if (isSuccess == true) {
				Toast.makeText(
						CostApplyDetailsActivity.this,
						getResources().getText(R.string.examin_success),
						Toast.LENGTH_LONG).show();
				// Sets RESULT_OK for the launching activity before closing. On failure the screen
				// stays open for another try.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(CostApplyDetailsActivity.this,
						getResources().getText(R.string.examin_fail),
						Toast.LENGTH_LONG).show();
			}
			// The dialog is dismissed in both branches.
			mProgressDialogGet.dismiss();
		};
	};
	
	private View.OnClickListener clickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.cost_apply_details_btn_pass:
				// 1 means pass and 0 means refuse. The value is sent to the server together with
				// the application's id.
				id_status = 1;
				break;
			case R.id.cost_apply_details_btn_refuse:
				id_status = 0;
				break;
			}
			// Any click that reaches here sends a request, since only the two approval buttons use
			// this listener.
			mProgressDialogGet.show();
			MyConstant.EXECUTOR_SERVICE.submit(new Runnable() {
				@Override
				public void run() {
					Message msg = handler_sendData.obtainMessage();
					try {
						// Runs off the main thread. The answer goes to handler_sendData, so the
						// toast and finish run on the main thread.
						msg.obj = Server_cost.Expense_LeaderCheck(model_costApply.id,id_status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler_sendData.sendMessage(msg);
				}
			});
		}
	};

	 protected void setContentViewServer() {
	  setContentView(R.layout.cost_apply_details);
	 }
 
}
