/*
 * Displays one expense record passed in the launching intent and can send a leader's pass or
 * refuse decision for it. onCreate reads the Model_cost from the extras, looks up the views and
 * fills them, computing the shown balance from the two sums. clickListener maps its two button ids
 * to a status of 1 or 0 and submits Server_cost.Expense_LeaderCheck on
 * MyConstant.EXECUTOR_SERVICE. handler_sendData reports the outcome on the main thread; on success
 * it returns RESULT_OK and finishes.
 */
package com.peltera.wqt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.Model_cost;
import com.peltera.wqt.serverInterface.Server_cost;
import com.peltera.wqt.util.MyConstant;

import org.json.JSONException;

public class CostApprovalDetailsActivity extends AbstractHeadActivity {

	private TextView tv_titleMoney, tv_approvalMoney, tv_originalMoney,
			tv_approvalTime, tv_approvalPerson, tv_balance, tv_purpose1,
			tv_purpose2, tv_purpose3, tv_purpose4, tv_money1, tv_money2,
			tv_money3, tv_money4;
	private Bundle _bundle;
	private Model_cost model_cost;
	private ProgressDialog mProgressDialogGet;
	/**
	 * Status sent with the decision: 1 for the pass button, 0 for the refuse button. A click from
	 * any other view keeps whatever value it last held, which starts at 0.
	 */
	private int id_status;
	private boolean isSuccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects extras holding a serialized Model_cost under Model_cost's simple name, which is
		// the key the list screens use.
		_bundle = getIntent().getExtras();
		model_cost = (Model_cost) _bundle.getSerializable(Model_cost.class
				.getSimpleName());

		headLayoutInit();
		// mainViewInit must run before setMainView, because setMainView writes into the views it
		// looks up.
		mainViewInit();
		setMainView();
	}

	private void headLayoutInit() {
		textview_title.setText(R.string.apply_details);
		bt_left.setText(R.string.app_back);
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void mainViewInit() {

		mProgressDialogGet = new ProgressDialog(this);
		mProgressDialogGet.setMessage(getResources().getText(
				R.string.getDataing));
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogGet.setCancelable(true);

		tv_titleMoney = (TextView) findViewById(R.id.cost_approval_details_tv_sum);
		tv_approvalMoney = (TextView) findViewById(R.id.cost_approval_details_tv_money);
		tv_originalMoney = (TextView) findViewById(R.id.cost_approval_details_tv_original_money);
		tv_approvalTime = (TextView) findViewById(R.id.cost_approval_details_tv_approvalTime);
		tv_approvalPerson = (TextView) findViewById(R.id.cost_approval_details_tv_approvalPerson);
		tv_balance = (TextView) findViewById(R.id.cost_approval_details_tv_balance);
		tv_purpose1 = (TextView) findViewById(R.id.cost_approval_details_tv_purpose1);
		tv_purpose2 = (TextView) findViewById(R.id.cost_approval_details_tv_purpose2);
		tv_purpose3 = (TextView) findViewById(R.id.cost_approval_details_tv_purpose3);
		tv_purpose4 = (TextView) findViewById(R.id.cost_approval_details_tv_purpose4);
		tv_money1 = (TextView) findViewById(R.id.cost_approval_details_tv_money1);
		tv_money2 = (TextView) findViewById(R.id.cost_approval_details_tv_money2);
		tv_money3 = (TextView) findViewById(R.id.cost_approval_details_tv_money3);
		tv_money4 = (TextView) findViewById(R.id.cost_approval_details_tv_money4);
	}

	private void setMainView() {
		tv_approvalPerson.setText(model_cost.approvalPerson);
		tv_approvalTime.setText(model_cost.approvalTime);
		// The header total and the approved amount both show approvalSum.
		tv_titleMoney.setText(model_cost.approvalSum);
		tv_approvalMoney.setText(model_cost.approvalSum);
		tv_originalMoney.setText(model_cost.originalSum);
		// Both sums must parse as numbers, or Double.parseDouble throws NumberFormatException. For
		// example, approvalSum "150" and originalSum "120" give 30.0, displayed as "30.0".
		double balance = Double.parseDouble(model_cost.approvalSum)
				- Double.parseDouble(model_cost.originalSum);
		tv_balance.setText(String.valueOf(balance));

		tv_purpose1.setText(model_cost.purpose1);
		tv_purpose2.setText(model_cost.purpose2);
		tv_purpose3.setText(model_cost.purpose3);
		tv_purpose4.setText(model_cost.purpose4);

		tv_money1.setText(model_cost.money1);
		tv_money2.setText(model_cost.money2);
		tv_money3.setText(model_cost.money3);
		tv_money4.setText(model_cost.money4);
	}

	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.cost_approval_details);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cost_apply_details_btn_pass:
				id_status = 1;
				break;
			case R.id.cost_apply_details_btn_refuse:
				id_status = 0;
				break;
			default:
				break;
			}
			mProgressDialogGet.show();
			// The server call runs off the main thread, and its result comes back through
			// handler_sendData.
			MyConstant.EXECUTOR_SERVICE.submit(new Runnable() {

				@Override
				public void run() {
					Message msg = handler_sendData.obtainMessage();
					try {
						// model_cost.id identifies the record being decided; id_status is read
						// when the task runs.
						msg.obj = Server_cost.Expense_LeaderCheck(
								model_cost.id, id_status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler_sendData.sendMessage(msg);
				}
			});

		}
	};

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread.
	 */
	Handler handler_sendData = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The server result arrives in msg.obj as a Boolean.
			isSuccess = (Boolean) msg.obj;
			if (isSuccess) {
				Toast.makeText(
						CostApprovalDetailsActivity.this,
						CostApprovalDetailsActivity.this
								.getResources().getText(
										R.string.examin_success),
						Toast.LENGTH_LONG).show();
				// RESULT_OK tells the caller a decision was recorded. After a failure the screen
				// stays open so the user can try again.
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				Toast.makeText(CostApprovalDetailsActivity.this,
						CostApprovalDetailsActivity.this
								.getResources().getText(
										R.string.examin_fail),
						Toast.LENGTH_LONG).show();
			}

			// Runs in both branches, so the spinner always closes.
			mProgressDialogGet.dismiss();
		}
	};
}
