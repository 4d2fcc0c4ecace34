/*
 * Shows one business-trip application passed in by the history list. dataInit reads the serialized
 * Model_evectionApply from the intent extras, mainViewInit looks up the text views, and
 * setMainView copies the model's fields into them. The order in onCreate matters, since
 * setMainView needs both the model and the views.
 */
package com.peltera.wqt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.Model_evectionApply;

public class EvectionApplyDetailsActivity extends AbstractHeadActivity {
	/*init data*/
	private	TextView 		tv_title;
	private TextView 		tv_applyPerson;
	private TextView 		tv_applyTime;
	private TextView 		tv_startDate;
	private TextView 		tv_reason;
	private TextView 		tv_endDate;
	private TextView 		tv_state;
	private Model_evectionApply model_evectionApply;
	private TextView 		tv_examinePerson;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataInit();
		headLayoutInit();
		mainViewInit();
		setMainView();
	}
	private void dataInit() {
		Bundle _bundle = getIntent().getExtras();
		// The key is the model's simple class name, the same key EvectionApplyHistoryActivity uses
		// when it puts the tapped row into the bundle.
		model_evectionApply = (Model_evectionApply)_bundle.getSerializable(Model_evectionApply.class.getSimpleName());
	}
	/**
	 * @Title: headLayoutInit
	 * @Description: 初始化头视图
	 */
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
	/**
	 * @Title: mainViewInit
	 * @Description: 初始化主视图
	 */
	private void mainViewInit() {
		tv_title = (TextView) findViewById(R.id.evection_apply_details_tv_title);
		tv_applyPerson = (TextView) findViewById(R.id.evection_apply_details_tv_applyPerson);
		tv_applyTime = (TextView) findViewById(R.id.evection_apply_details_tv_applyTime);
		tv_startDate = (TextView) findViewById(R.id.evection_apply_details_tv_startDate);
		tv_endDate = (TextView) findViewById(R.id.evection_apply_details_tv_endDate);
		tv_reason = (TextView) findViewById(R.id.evection_apply_details_tv_reason);
		tv_state = (TextView) findViewById(R.id.evection_apply_details_tv_status);
	}
	private void setMainView() {
		// The title joins the two places with an arrow, e.g. a trip from A to B reads "A--->B".
		tv_title.setText(model_evectionApply.startPlace+"--->"+model_evectionApply.endPlace);
		tv_applyPerson.setText(model_evectionApply.applyPerson);
		tv_applyTime.setText(model_evectionApply.applyTime);
		tv_startDate.setText(model_evectionApply.startTime);
		tv_endDate.setText(model_evectionApply.endTime);
		tv_reason.setText(model_evectionApply.reason);
		tv_state.setText(model_evectionApply.status);
	}
	
	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.evection_apply_details);
	}
}
