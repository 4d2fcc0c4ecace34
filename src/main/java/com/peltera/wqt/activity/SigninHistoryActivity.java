/*
 * Sign-in history backed by list_signin, which the adapter shares; each fetched page is appended
 * to it and the adapter is refreshed. getPageData sets loading and shows the dialog, and the
 * worker calls the server with the current pageIndex. handler_refreshList then appends the rows,
 * updates pageIndex and loadMore, and clears loading. After the first page from onCreate, the
 * scroll listener is the only trigger.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.adapter.Adapter_singinHistory;
import com.peltera.wqt.model.Model_signinHistory;
import com.peltera.wqt.serverInterface.Server_signin;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到历史。从客户详情进入时只列该客户的签到，否则列当前用户的全部签到。
 * Pages of ten are fetched on MyConstant.EXECUTOR_SERVICE; the next page is fetched when the list
 * comes to rest at its last row.
 */
public class SigninHistoryActivity extends AbstractHeadActivity {

	private ListView listView;
	private Adapter_singinHistory adapter_signinHistory;
	private List<Model_signinHistory> list_signin = new ArrayList<Model_signinHistory>();
	private ProgressDialog mProgressDialogGet;

	/**
	 * Name of the opening screen; only CustomerViewActivity turns on the customer filter.
	 */
	private String from;
	/**
	 * -1 means all of the user's sign-ins. Set from "CustmerId" when opened from the customer
	 * screen.
	 */
	private int customerId = -1;

	/** Zero-based page number; advances only after a non-empty page. */
	private int pageIndex = 0;
	/**
	 * Used both as the requested page size and as the threshold that marks the last page.
	 */
	private int pageSize = 10;
	/** Cleared once a page comes back empty or shorter than pageSize. */
	private boolean loadMore = true;
	/** True while a page request is running, so a second one is not started. */
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataInit();
		headLayoutInit();
		setListView();
		getPageData();
	}

	private void dataInit() {
		from = getIntent().getStringExtra("ActivityFrom");
		if ("CustomerViewActivity".equals(from)) {
			// The extra is read under the key CustmerId; when it is missing, -1 stays, meaning all
			// sign-ins.
			customerId = getIntent().getIntExtra("CustmerId", -1);
		}
		mProgressDialogGet = new ProgressDialog(this);
		mProgressDialogGet.setMessage(getResources().getText(R.string.getDataing));
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogGet.setCancelable(true);
	}

	private void headLayoutInit() {
		textview_title.setText("签到历史");
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK to a screen that started this one for a result.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void setListView() {
		listView = (ListView) findViewById(R.id.signin_history_listview);
		adapter_signinHistory = new Adapter_singinHistory(this, list_signin);
		listView.setAdapter(adapter_signinHistory);
		// A cache color hint of 0 is transparent.
		listView.setCacheColorHint(0);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 停止滚动后再加载图片
					adapter_signinHistory.setFlagBusy(false);
					// Redraws the rows now that the busy flag is off.
					adapter_signinHistory.notifyDataSetChanged();
					// 滚到最后一项时加载下一页
					if (view.getCount() > 0
							&& view.getLastVisiblePosition() == view.getCount() - 1
							&& !loading) {
						// Example: with 10 rows loaded, last visible position 9 equals count minus
						// one, so page 1 is requested while loadMore holds. The loading check
						// stops a second request while one is running.
						if (loadMore) {
							getPageData();
						} else {
							Toast.makeText(SigninHistoryActivity.this,
									R.string.list_nomoredata, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// While the list moves, the adapter is marked busy; the idle state clears the
					// flag.
					adapter_signinHistory.setFlagBusy(true);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * pageIndex is read when the task runs; it only changes in the handler, after the task ends.
	 */
	private void getPageData() {
		loading = true;
		// The dialog is cancelable, but only the handler clears loading. A cancelled request
		// therefore still blocks new ones until its reply arrives.
		mProgressDialogGet.show();
		MyConstant.EXECUTOR_SERVICE.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = handler_refreshList.obtainMessage();
				msg.obj = Server_signin.GetSigninList(
						BaseApp.instance.getUserModel().UserId, customerId,
						pageIndex, pageSize);
				handler_refreshList.sendMessage(msg);
			}
		});
	}

	private Handler handler_refreshList = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ArrayList<Model_signinHistory> list_temp = (ArrayList<Model_signinHistory>) msg.obj;
			// An empty or null page ends paging. On page 0 it means there is no data at all. Later
			// it means the previous page was exactly full; for example, with 20 records, pages 0
			// and 1 are full and page 2 comes back empty.
			if (list_temp == null || list_temp.size() == 0) {
				loadMore = false;
				if (pageIndex == 0) {
					Toast.makeText(SigninHistoryActivity.this, R.string.nodata,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SigninHistoryActivity.this,
							R.string.list_nomoredata, Toast.LENGTH_SHORT).show();
				}
			} else {
				// 不足一页说明已经是最后一页
				if (list_temp.size() < pageSize) {
					// Example: with 23 records, page 2 brings 3 rows, so loadMore turns false and
					// no empty request follows.
					loadMore = false;
				}
				list_signin.addAll(list_temp);
				pageIndex++;
			}
			adapter_signinHistory.notifyDataSetChanged();
			mProgressDialogGet.dismiss();
			// Cleared last, after the list and the dialog have been updated.
			loading = false;
		}
	};

	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.signin_history);
	}
}
