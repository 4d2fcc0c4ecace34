/*
 * Shows the user's reports one page at a time, limited to one customer when opened from
 * CustomerViewActivity, or to a date range picked in a popup. getPageData starts a thread that
 * calls one of three Server_report queries with pageIndex and pageSize. The thread posts the
 * result, tagged with its own thread id, to handler_refreshNewList, which appends the rows,
 * advances pageIndex and clears loadMore on a short page. The scroll listener asks for the next
 * page when the list comes to rest on its last row and the previous thread has ended. Picking an
 * end date resets paging and switches getPageData to the date query. Tapping a row opens
 * ReportHistoryDetailsActivity.
 */
package com.peltera.wqt.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.adapter.Adapter_report;
import com.peltera.wqt.adapter.TitlePopup;
import com.peltera.wqt.model.ActionItem;
import com.peltera.wqt.model.Model_report;
import com.peltera.wqt.serverInterface.Server_report;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;
import com.peltera.wqt.util.Util_dialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 历史
 */
public class Report_myHistoryActivity extends AbstractHeadActivity
{
	private ListView lv_reports;
	private Bundle extras;
	private ProgressDialog mProgressDialogGet = null;

	private Adapter_report reportHistoryAdapter;

	/**
	 * The adapter gets this same list, so the appends in the handler and the clears in reset()
	 * show up after notifyDataSetChanged. Only main-thread code changes it.
	 */
	private List<Model_report> list_report = new ArrayList<Model_report>();
	private ArrayList<Model_report> list_temp;

	/**
	 * Used only as a flag: a non-empty list means the date filter is active. getPageData sends
	 * jsonObject itself, not these strings.
	 */
	private ArrayList<String> list_json = new ArrayList<String>();

	private String from = "ReportHistoryActivity";
	/**
	 * The value -2 means no customer filter; any other value selects the customer query and hides
	 * the filter button.
	 */
	private int custmerId = -2;

	/**
	 * Cleared once a page comes back shorter than pageSize or empty; after that, reaching the
	 * bottom only shows the no-more-data toast until reset() sets it again for a new query.
	 */
	private boolean loadMore = true;
	private int pageSize = 10;
	/**
	 * Sent as the page number and incremented after each non-empty page; after two full pages of
	 * 10 rows it is 2.
	 */
	private int pageIndex = 0;
	/**
	 * The most recent fetch thread: its id tags which result is current, and its state decides
	 * whether scrolling may start another fetch.
	 */
	private Thread thread_getPageData;
	private PopupWindow popup_filterbydate;
	private EditText et_startDate, et_endDate;
	String str_startDate, str_endDate;
	private TitlePopup popup_title;
	/**
	 * Built when an end date is picked; getPageData writes the current PageIndex into it before
	 * each date query.
	 */
	private JSONObject jsonObject;

	/**
	 * Starts a new query from page 0. A fetch still running keeps going, but its result is dropped
	 * by the thread-id check in handler_refreshNewList.
	 */
	private void reset()
	{
		pageIndex = 0;
		loadMore = true;
		list_report.clear();
		list_json.clear();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dataInit();
		popupWindowInit();
		headLayoutInit();
		// Safe to call before setListView: the result is handled on the main thread only after
		// onCreate returns, and by then the adapter exists.
		getPageData();
		setListView();
		setOnItemClickListener();
		setScrollListener();
	}

	private void popupWindowInit()
	{
		popup_title = new TitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The order matters: position 0 opens the date filter and position 1 shows the not-open
		// toast.
		popup_title.addAction(new ActionItem("日期筛选"));
		popup_title.addAction(new ActionItem("客户筛选"));

		popup_title.setItemOnClickListener(new TitlePopup.OnItemOnClickListener()
		{
			@Override
			public void onItemClick(ActionItem item, int position)
			{
				switch (position)
				{
				case 0:
					// Each time the date filter is chosen, a new popup is inflated and the date
					// fields are looked up and wired again.
					LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View menuView = mLayoutInflater.inflate(
							R.layout.popupwindow_filterbydate, null, true);
					popup_filterbydate = new PopupWindow(menuView,
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, true);
					popup_filterbydate.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_bg_gray));
					popup_filterbydate.setAnimationStyle(R.style.menushow);
					popup_filterbydate.showAtLocation(
							findViewById(R.id.report_myHistory),
							Gravity.BOTTOM, 0, 0);
					popup_filterbydate.update();
					et_startDate = (EditText) menuView
							.findViewById(R.id.popupwindow_filterbydate_et_starttime);
					et_endDate = (EditText) menuView
							.findViewById(R.id.popupwindow_filterbydate_et_endtime);
					View.OnClickListener dateListener = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							switch (v.getId())
							{
							case R.id.popupwindow_filterbydate_et_starttime:
								Util_dialog.showDatePickerDialog(
										Report_myHistoryActivity.this,
										startDateListener,
										MyConstant.CALENDAR);
								break;
							case R.id.popupwindow_filterbydate_et_endtime:
								Util_dialog.showDatePickerDialog(
										Report_myHistoryActivity.this,
										endDateListener,
										MyConstant.CALENDAR);
								break;
							}

						}
					};
					et_startDate.setOnClickListener(dateListener);
					et_endDate.setOnClickListener(dateListener);
					break;
				case 1:
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.function_noopen),
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		});

	}

	DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener()
	{

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			// Writes the picked date into the shared MyConstant.CALENDAR and formats it;
			// str_startDate keeps this value until the next pick.
			MyConstant.CALENDAR.set(Calendar.YEAR, year);
			MyConstant.CALENDAR.set(Calendar.MONTH, monthOfYear);
			MyConstant.CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			str_startDate = MyConstant.DATE_FORMAT.format(MyConstant.CALENDAR
					.getTime());
			et_startDate.setText(str_startDate);
		}
	};
	DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener()
	{

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			// Only picking the end date runs a query; picking just a start date changes the field
			// and nothing else.
			MyConstant.CALENDAR.set(Calendar.YEAR, year);
			MyConstant.CALENDAR.set(Calendar.MONTH, monthOfYear);
			MyConstant.CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			str_endDate = MyConstant.DATE_FORMAT.format(MyConstant.CALENDAR
					.getTime());
			et_endDate.setText(str_endDate);
			jsonObject = new JSONObject();
			// reset() runs before the JSON is built, so PageIndex goes out as 0. If no start date
			// was ever picked, str_startDate is null and JSONObject.put removes BeginDate from the
			// request.
			reset();
			try
			{
				jsonObject.put("UserId",
						BaseApp.instance.getUserModel().UserId);
				jsonObject.put("BeginDate", str_startDate);
				jsonObject.put("EndDate", str_endDate);
				jsonObject.put("PageIndex", pageIndex);
				jsonObject.put("PageSize", pageSize);

			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			// Adding an entry switches later getPageData calls to the date query.
			list_json.add(jsonObject.toString());
			Log.i("strResult", jsonObject.toString());
			popup_filterbydate.dismiss();
			mProgressDialogGet.show();
			getPageData();
		}
	};

	private void setOnItemClickListener()
	{
		lv_reports.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent(Report_myHistoryActivity.this,
						ReportHistoryDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The position indexes list_report directly, the same list the adapter displays.
				bundle.putSerializable(Model_report.class.getSimpleName(),
						list_report.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

	}

	private void dataInit()
	{
		extras = getIntent().getExtras();
		// Only the value "CustomerViewActivity" makes the screen read a customer id; every other
		// source keeps -2.
		from = extras.getString("ActivityFrom");
		if (from.equals("CustomerViewActivity"))
		{
			custmerId = extras.getInt("CustmerId");
		}
		mProgressDialogGet = new ProgressDialog(this);
		mProgressDialogGet.setMessage(getResources().getText(R.string.getDataing));
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogGet.setCancelable(true);
	}

	private void headLayoutInit()
	{
		textview_title.setText(R.string.my_report);
		bt_left.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText(R.string.filter);
		bt_right.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				popup_title.show(v);
			}
		});
		// In customer mode the title changes and the filter button is hidden, so the date filter
		// cannot be reached and list_json stays empty.
		if (custmerId != -2)
		{
			textview_title.setText(R.string.customer_post_history);
			bt_right.setVisibility(View.INVISIBLE);
		}

	}

	private void setListView()
	{
		lv_reports = (ListView) findViewById(R.id.report_myHistory);
		list_temp = new ArrayList<Model_report>();
		reportHistoryAdapter = new Adapter_report(this, list_report);
		lv_reports.setAdapter(reportHistoryAdapter);
	}

	Handler handler_refreshNewData = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Redraws the list from its current data; it fetches nothing.
			reportHistoryAdapter.notifyDataSetChanged();
		}
	};

	Handler handler_refreshNewList = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Runs on the main thread. A null or empty result ends paging and shows the no-data
			// toast. The result of a load that reset() replaced while it ran belongs to the old query.
			if (msg.arg1 != (int) thread_getPageData.getId())
				return;
			// A page shorter than pageSize means it is the last one. For example, with pageSize
			// 10, a page of 7 rows is appended, pageIndex rises and loadMore becomes false; a full
			// page of 10 rows leaves loadMore true.
			list_temp = (ArrayList<Model_report>) (msg.obj);
			if (list_temp != null && list_temp.size() != 0)
			{
				Log.i("strResult", list_temp.toString());
				if (list_temp.size() < pageSize)
				{
					loadMore = false;
				}
				list_report.addAll(list_temp);
				pageIndex++;
			} else
			{
				// A later page coming back empty also shows the no-data toast, while the rows
				// already loaded stay on screen.
				loadMore = false;
				Toast.makeText(Report_myHistoryActivity.this,
						getResources().getText(R.string.nodata),
						Toast.LENGTH_LONG).show();
			}
			reportHistoryAdapter.notifyDataSetChanged();
			mProgressDialogGet.dismiss();
		}
	};

	private void setScrollListener()
	{
		lv_reports.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			private int lastVisiblePosition = 0;
			private int lastVisiblePositionY = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// Only a stop with the last adapter position visible is treated as reaching
					// the bottom.
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{
						View v = view.getChildAt(view.getChildCount() - 1);
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						int y = location[1];
						// Comparing with the stored position and screen y means a new arrival at
						// the bottom is counted once; a stop at the exact same spot does nothing.
						if (view.getLastVisiblePosition() != lastVisiblePosition
								|| lastVisiblePositionY != y)
						{
							lastVisiblePosition = view.getLastVisiblePosition();
							lastVisiblePositionY = y;

							// While the previous fetch thread is still running, nothing happens; the
							// no-more-data toast shows only when no more pages exist.
							if (loadMore
									&& thread_getPageData.getState() == Thread.State.TERMINATED)
							{// 需要再加载下一屏，且上次请求已经结束
								handler_refreshNewData.sendEmptyMessage(0);
								getPageData();
							} else if (!loadMore)
								Toast.makeText(Report_myHistoryActivity.this,
										getResources()
												.getText(R.string.list_nomoredata),
										Toast.LENGTH_LONG).show();
							return;
						}
					}
					// Stopping anywhere other than the bottom clears the stored values, so the
					// next arrival at the bottom counts again.
					lastVisiblePosition = 0;
					lastVisiblePositionY = 0;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
			}

		});
	}

	private void getPageData()
	{
		mProgressDialogGet.show();
		thread_getPageData = new Thread()
		{
			@Override
			public void run()
			{
				Message msg = handler_refreshNewList.obtainMessage();
				// Inside the Thread subclass, getId() is this thread's own id. It equals
				// thread_getPageData.getId() because the field is assigned before start().
				msg.arg1 = (int) getId();// 标记是哪个线程的结果
				// The date query takes priority; otherwise custmerId picks between the plain user
				// query and the customer query.
				if (list_json.size() != 0)
				{
					try { jsonObject.put("PageIndex", pageIndex); } catch (JSONException e) { e.printStackTrace(); }
					msg.obj = Server_report.ReportList_GetByUserIdAndDatetime(jsonObject
							.toString());
				} else
				{
					if (custmerId == -2)
					{
						msg.obj = Server_report.ReportList_GetByUserId(
								BaseApp.instance.getUserModel().UserId,
								pageIndex, pageSize);
					} else
					{
						msg.obj = Server_report
								.ReportList_GetByUserIdAndCustomerId(
										BaseApp.instance.getUserModel().UserId,
										custmerId, pageIndex, pageSize);
					}
				}
				handler_refreshNewList.sendMessage(msg);
			}
		};
		thread_getPageData.start();
	}

	@Override
	protected void setContentViewServer()
	{
		setContentView(R.layout.report_my_history);
	}
}
