/*
 * Lists the current user's reports, fetched once when the screen opens. onCreate sets up the
 * header, finds the list and starts dataInit's thread, which calls
 * Server_report.getReportByDayList with the user's id. handler_getReports then runs on the main
 * thread, keeps the result and either builds an adapter for it or shows the no-data toast. Tapping
 * a row passes that report to ReportHistoryDetailsActivity under the class-simple-name key.
 */
package com.peltera.wqt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.adapter.Adapter_report;
import com.peltera.wqt.model.Model_report;
import com.peltera.wqt.serverInterface.Server_report;
import com.peltera.wqt.util.BaseApp;

import java.util.List;

public class Report_todayActivity extends AbstractHeadActivity
{
	private ListView lv;
	private Adapter_report reportHistoryAdapter;
	/**
	 * Stays null until the result arrives; the adapter gets this same list, so click positions
	 * index it directly.
	 */
	private List<Model_report> list_reportModel;
	private void dataInit()
	{
		// The report query runs on this thread; handler_getReports shows its result on the UI thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = handler_getReports.obtainMessage();
				msg.obj = Server_report.getReportByDayList(BaseApp.instance.getUserModel().UserId);
				handler_getReports.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		headLayoutInit();
		lv = (ListView) findViewById(R.id.report_today_listview);
		// A color of 0 is fully transparent ARGB.
		lv.setCacheColorHint(0);
		dataInit();
		setOnItemClickListener();
	}

	private void setOnItemClickListener()
	{
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(Report_todayActivity.this, ReportHistoryDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(Model_report.class.getSimpleName(),list_reportModel.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private Handler handler_getReports = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			list_reportModel = (List<Model_report>) msg.obj;
			// On a null or empty result no adapter is set, so there are no rows to click.
			if (list_reportModel == null || list_reportModel.size() == 0)
			{
				Toast.makeText(Report_todayActivity.this,getResources().getText(R.string.nodata),Toast.LENGTH_LONG).show();
			} else
			{
				// A new adapter is built for the result and attached to the list.
				reportHistoryAdapter = new Adapter_report(Report_todayActivity.this, list_reportModel);
				lv.setAdapter(reportHistoryAdapter);
			}
		}
	};

	@Override
	protected void setContentViewServer()
	{
		setContentView(R.layout.report_today);

	}

	private void headLayoutInit()
	{
		// The left button closes the screen.
		textview_title.setText(R.string.app_workReport);
		bt_left.setText(R.string.app_back);
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

}
