/*
 * Shows one task received through the intent and offers two follow-ups for it. dataInit reads the
 * Model_task stored under its simple class name, mainViewInit binds the views and button
 * listeners, and setMainView copies the task fields into them, so dataInit must run before
 * setMainView. Each button forwards the same task, plus this activity's name under "ActivityFrom",
 * to either the customer visit screen or the report screen.
 */
package com.peltera.wqt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.Model_task;
import com.peltera.wqt.util.MyConstant;

public class Task_detailsActivity extends AbstractHeadActivity {
	
	private Model_task taskModel;
	/**
	 * Sent as the ActivityFrom extra, so the next screen receives which screen opened it.
	 */
	private String ActivityName = Task_detailsActivity.class.getSimpleName();

	private LinearLayout linearLayout;
	private TextView tv_taskName,tv_taskCreattime,tv_taskStatus,tv_taskType,tv_customername,
					 tv_taskDescreption,tv_taskStarttime,tv_taskEndtime;
	private Button btn_signin,btn_report;//两个快速按钮

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataInit();
		headLayoutInit();
		mainViewInit();
		setMainView();
	}

	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.task_details);
	}
	
	private void setMainView(){
		tv_taskName.setText(taskModel.Title);
		tv_taskCreattime.setText(taskModel.CreateTime);
		tv_taskStatus.setText(taskModel.Status);
		tv_taskType.setText(taskModel.Type);
		tv_customername.setText(taskModel.CustomerName);
		tv_taskDescreption.setText(taskModel.Description);
		tv_taskStarttime.setText(taskModel.StartTime);
		tv_taskEndtime.setText(taskModel.EndTime);
		// A task whose status is "结束" hides the whole button row; INVISIBLE keeps its space in the
		// layout, so a blank gap remains.
		if("结束".equals(taskModel.Status)){
			linearLayout.setVisibility(View.INVISIBLE);
		}
	}
	private void mainViewInit(){
		linearLayout = (LinearLayout) findViewById(R.id.task_details_linearlayout);
		 tv_taskName = (TextView) findViewById(R.id.schedule_view_schedule_name);
		 tv_taskCreattime = (TextView) findViewById(R.id.schedule_view_createtime);
		 tv_taskStatus = (TextView) findViewById(R.id.schedule_view_status);
		 tv_taskType = (TextView) findViewById(R.id.schedule_view_type);
		 tv_customername = (TextView) findViewById(R.id.schedule_view_customername);
		 tv_taskDescreption = (TextView) findViewById(R.id.schedule_view_descreption);
		 tv_taskStarttime = (TextView) findViewById(R.id.schedule_view_starttime);
		 tv_taskEndtime = (TextView) findViewById(R.id.schedule_view_endtime);
		 btn_signin = (Button) findViewById(R.id.schedule_view_signin_btn);
		 btn_report = (Button) findViewById(R.id.schedule_view_report_btn);
		 btn_signin.setOnClickListener(clickListener);
		 btn_report.setOnClickListener(clickListener);
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.schedule_view_signin_btn:
				Intent _intent = new Intent(Task_detailsActivity.this,CustomerVisitActivity.class);
				Bundle mbundle = new Bundle();
				mbundle.putString("ActivityFrom", ActivityName);
				// The task travels under the same key dataInit reads it with, Model_task's simple
				// class name.
				mbundle.putSerializable(Model_task.class.getSimpleName(), taskModel);
				_intent.putExtras(mbundle);
				startActivity(_intent);
				break;
			case R.id.schedule_view_report_btn:
				Intent _intent2 = new Intent(Task_detailsActivity.this,Report_writeActivity.class);
				Bundle mbundle_report = new Bundle();
				mbundle_report.putString("ActivityFrom", ActivityName);
				mbundle_report.putSerializable(Model_task.class.getSimpleName(),taskModel);
				_intent2.putExtras(mbundle_report);
				// The report screen is started with MyConstant.REQUEST_CODE1, then this screen
				// finishes at once, so Back from the report screen does not return here; the visit
				// path keeps this screen open.
				startActivityForResult(_intent2, MyConstant.REQUEST_CODE1);
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void dataInit(){
		
		Bundle _bundle = getIntent().getExtras();
		// Precondition: the intent must carry extras holding the task, because setMainView reads
		// its fields directly.
		taskModel = (Model_task)_bundle.getSerializable(Model_task.class.getSimpleName());//获取任务模型
	}


	
	private void headLayoutInit(){
		textview_title.setText(R.string.task_details);
		// The left title button shows the back text and only closes this screen.
		bt_left.setText(R.string.app_back);
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
	}
}
