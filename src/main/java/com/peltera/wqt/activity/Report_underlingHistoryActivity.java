/*
 * Shows the signed-in user's reports as a paged list, loading each page on a worker thread and
 * appending it to the adapter's list on the main thread. dataInit reads the launching extras;
 * getPageData then picks one of three server queries: by date range once a range is chosen, by
 * customer if a customer id arrived, otherwise by user. The handler drops any result whose thread
 * id differs from the latest started thread, appends the rest, advances pageIndex and clears
 * loadMore on a short page. Scrolling to the bottom asks for the next page, and picking an end
 * date in the filter popup resets paging and starts a date-range query.
 */
package com.peltera.wqt.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import java.lang.Thread.State;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Report_underlingHistoryActivity extends AbstractHeadActivity {
	// 弹出选择时间窗口
	private PopupWindow popup_filterbydate;
	private EditText et_startDate;
	private EditText et_endDate;
	private ProgressDialog mProgressDialogGet = null; // 滚筒等待

	// listView部分
	private Adapter_report reportHistoryAdapter;
	private ListView lv_reports;
	/**
	 * Backing list shared with the adapter: the handler appends each page here, reset empties it,
	 * and item clicks read from it by position.
	 */
	private List<Model_report> list_report = new ArrayList<Model_report>();
	private ArrayList<Model_report> list_temp;
	/**
	 * A non-empty list is what switches getPageData to the date-range query; reset clears it and
	 * the end-date listener adds one entry.
	 */
	private ArrayList<String> list_json = new ArrayList<String>();
	private TitlePopup popup_title;
	private Bundle _bundle;
	private String from = "ReportHistoryActivity";
	/**
	 * -2 means no customer was passed in, which selects the user-wide query; dataInit overwrites
	 * it only when launched from CustomerViewActivity.
	 */
	private int custmerId = -2; // 默认=-2

	/**
	 * Request body for the date-range query; getPageData rewrites its PageIndex before each page
	 * so later pages reuse the same dates.
	 */
	private JSONObject jsonObject;
	// 加载,在获取后加载
	private Thread thread_getPageData;
	private boolean loadMore = true;
	/**
	 * pageIndex counts pages already appended, so it is both the next page number sent to the
	 * server and reset to 0 for a new query.
	 */
	private int pageSize = 10;
	// 给分页方法使用
	private int pageIndex = 0;

	// 查询开始时间
	String str_startDate;
	// 查询结束时间
	String str_endDate;

	/**
	 * Only fills the start field; no query runs until an end date is picked, and the shared
	 * calendar keeps this date as the next picker's starting value.
	 */
	DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			MyConstant.CALENDAR.set(Calendar.YEAR, year);
			MyConstant.CALENDAR.set(Calendar.MONTH, monthOfYear);
			MyConstant.CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			str_startDate = MyConstant.DATE_FORMAT.format(MyConstant.CALENDAR
					.getTime());
			// 日期
			et_startDate.setText(str_startDate);
		}
	};

	/**
	 * Picking the end date is what applies the filter, so every query parameter is rebuilt here
	 * from the current start and end strings.
	 */
	DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			MyConstant.CALENDAR.set(Calendar.YEAR, year);
			MyConstant.CALENDAR.set(Calendar.MONTH, monthOfYear);
			MyConstant.CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			str_endDate = MyConstant.DATE_FORMAT.format(MyConstant.CALENDAR
					.getTime());
			// 日期
			et_endDate.setText(str_endDate);

			// 在确认后再初始化
			jsonObject = new JSONObject();
			// 控制参数复位
			reset();
			try {
				jsonObject.put("UserId", BaseApp.instance.getUserModel().UserId);
				jsonObject.put("BeginDate", str_startDate);
				jsonObject.put("EndDate", str_endDate);
				jsonObject.put("PageIndex", pageIndex);
				jsonObject.put("PageSize", pageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Adding the request makes list_json non-empty, which routes getPageData to the
			// date-range query.
			list_json.add(jsonObject.toString());
			Log.i("strResult", jsonObject.toString());

			popup_filterbydate.dismiss();
			mProgressDialogGet.show();
			getPageData();
		}
	};

	Handler handler_refreshNewList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The result of a load that reset() replaced while it ran belongs to the old query.
			if (msg.arg1 != (int) thread_getPageData.getId())
				return;
			list_temp = (ArrayList<Model_report>) msg.obj;
			// An empty or missing page stops further paging, and the toast tells the user nothing
			// came back.
			if (list_temp == null || list_temp.size() == 0) {
				loadMore = false;
				Toast.makeText(Report_underlingHistoryActivity.this,
						getResources().getText(R.string.nodata),
						Toast.LENGTH_LONG).show();
			} else {
				Log.i("strResult", list_temp.toString());
				// With pageSize 10, a reply of 7 reports means this is the last page, so loadMore
				// goes false while the 7 are still appended.
				if (list_temp.size() < pageSize) {
					loadMore = false;
				}
				list_report.addAll(list_temp);
				// Advanced only when rows arrive, so an empty reply leaves the page number where
				// it was.
				pageIndex++;
			}
			reportHistoryAdapter.notifyDataSetChanged();
			mProgressDialogGet.dismiss();
		}
	};

	/**
	 * Restores paging to a fresh first page; it does not touch jsonObject or custmerId, so the
	 * caller sets those.
	 */
	private void reset() {
		pageIndex = 0;
		loadMore = true;
		list_report.clear();
		list_json.clear();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataInit(); // 需要在getPageData()前初始化
		popupWindowInit();
		headLayoutInit();
		// Safe to call before setListView because the handler's message is only processed after
		// onCreate returns and the adapter exists.
		getPageData();
		setListView();
		setOnItemClickListener();
		setScrollListener();
	}

	/**
	 * 初始化popup
	 */
	private void popupWindowInit() {
		popup_title = new TitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popup_title.addAction(new ActionItem("日期筛选"));
		popup_title.addAction(new ActionItem("业务员筛选"));
		popup_title.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// Positions follow the order addAction was called: 0 is the date filter, 1 the
				// salesperson filter, which only shows a notice.
				switch (position) {
				case 0:
					View menuView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.popupwindow_filterbydate, null,
									true);

					// A new popup is inflated on every pick, and the EditText fields below are
					// replaced, so the date listeners always write into the latest popup.
					popup_filterbydate = new PopupWindow(menuView,
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
					popup_filterbydate.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_bg_gray));
					popup_filterbydate.setAnimationStyle(R.style.menushow);
					// Anchored to the report list's window, placed at the top with a 60-pixel
					// downward offset.
					popup_filterbydate.showAtLocation(
							findViewById(R.id.report_underling_history), Gravity.TOP,
							0, 60);
					popup_filterbydate.update();
					et_startDate = (EditText) menuView
							.findViewById(R.id.popupwindow_filterbydate_et_starttime);
					et_endDate = (EditText) menuView
							.findViewById(R.id.popupwindow_filterbydate_et_endtime);

					OnClickListener l = new OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.popupwindow_filterbydate_et_starttime:
								Util_dialog
										.showDatePickerDialog(
												Report_underlingHistoryActivity.this,
												startDateSetListener,
												MyConstant.CALENDAR);
								break;
							case R.id.popupwindow_filterbydate_et_endtime:
								Util_dialog.showDatePickerDialog(
										Report_underlingHistoryActivity.this,
										endDateSetListener,
										MyConstant.CALENDAR);
								break;
							}
						}
					};
					et_startDate.setOnClickListener(l);
					et_endDate.setOnClickListener(l);
					break;
				case 1:
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.function_noopen),
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		});

	}

	/**
	 * 设置ItemOnClickListener
	 */
	private void setOnItemClickListener() {
		OnItemClickListener l = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent_detail = new Intent(
						Report_underlingHistoryActivity.this,
						ReportHistoryDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The report is passed under its class's simple name, which the detail screen must
				// use as the key to read it back.
				bundle.putSerializable(Model_report.class.getSimpleName(),
						list_report.get(position));
				intent_detail.putExtras(bundle);
				startActivity(intent_detail);
			}
		};
		lv_reports.setOnItemClickListener(l);
	}

	/**
	 * dataInit
	 */
	private void dataInit() {
		_bundle = getIntent().getExtras();
		from = _bundle.getString("ActivityFrom");
		// ActivityFrom must be present in the extras; only the CustomerViewActivity value makes
		// the screen filter by customer.
		if (from.equals("CustomerViewActivity")) {
			custmerId = _bundle.getInt("CustmerId");
		}
		mProgressDialogGet = new ProgressDialog(this);
		mProgressDialogGet.setMessage(getResources().getText(
				R.string.getDataing));
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable lets the user close the spinner; the load keeps running and the handler
		// dismisses it again when results arrive.
		mProgressDialogGet.setCancelable(true);
	}

	private void headLayoutInit() {
		textview_title.setText(R.string.underling_report);
		bt_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Report_underlingHistoryActivity.this.finish();
			}
		});
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText(R.string.filter);
		bt_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_title.show(v);
			}
		});
	}

	/**
	 * listView初始化
	 */
	private void setListView() {
		lv_reports = (ListView) findViewById(R.id.report_underling_history);
		list_temp = new ArrayList<Model_report>();
		reportHistoryAdapter = new Adapter_report(this, list_report);
		lv_reports.setAdapter(reportHistoryAdapter);
	}

	/**
	 * 设置滑动监听器
	 */
	private void setScrollListener() {
		lv_reports.setOnScrollListener(new OnScrollListener() {
			private int lastVisiblePosition = 0, lastVisiblePositionY = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// 表示已经到底部了
						View v = view.getChildAt(view.getChildCount() - 1);
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						int y = location[1];
						// A new position or a new screen Y makes a new trigger, so repeated idle
						// events at the same bottom load only once.
						if (view.getLastVisiblePosition() != lastVisiblePosition
								|| lastVisiblePositionY != y) {
							lastVisiblePosition = view
									.getLastVisiblePosition();
							lastVisiblePositionY = y;
							// 实现分页加载
							// 提示需要获取数据
							if (loadMore
									&& thread_getPageData.getState() == State.TERMINATED) {
								reportHistoryAdapter.notifyDataSetChanged();
								getPageData();
							} else if (!loadMore) {
								Toast.makeText(
										Report_underlingHistoryActivity.this,
										getResources().getText(
												R.string.list_nomoredata),
										Toast.LENGTH_LONG).show();
							}
							return;
						}
					}
					// Leaving the bottom clears the remembered position, so scrolling back down
					// later counts as a new trigger.
					lastVisiblePosition = 0;
					lastVisiblePositionY = 0;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 分页获取数据
	 */
	private void getPageData() {
		mProgressDialogGet.show();
		// Each call starts a new thread and replaces the field, which makes earlier threads'
		// results stale in the handler.
		thread_getPageData = new Thread() {
			@Override
			public void run() {
				Message msg = handler_refreshNewList.obtainMessage();
				// The thread id travels in arg1 so the handler can match the reply to
				// thread_getPageData.
				msg.arg1 = (int) getId();// 标记是哪个线程的结果
				// Query choice in order: a date-range request wins, then the customer sentinel
				// decides between user-wide and per-customer lists.
				if (list_json.size() != 0) {
					try { jsonObject.put("PageIndex", pageIndex); } catch (JSONException e) { e.printStackTrace(); }
					msg.obj = Server_report
							.ReportList_GetByUserIdAndDatetime(jsonObject
									.toString());
				} else if (custmerId == -2) {
					msg.obj = Server_report.ReportList_GetByUserId(
							BaseApp.instance.getUserModel().UserId, pageIndex, pageSize);
				}else {
					msg.obj = Server_report.ReportList_GetByUserIdAndCustomerId(
							BaseApp.instance.getUserModel().UserId, custmerId,
							pageIndex, pageSize);
				}
				handler_refreshNewList.sendMessage(msg);
			}
		};
		thread_getPageData.start(); // 执行获取下一页数据
	}

	@Override
	protected void setContentViewServer() {
		// This layout holds the list with id report_underling_history, which setListView and the
		// date popup's anchor both look up.
		setContentView(R.layout.report_underling_history);
	}
}
