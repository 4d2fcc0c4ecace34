/*
 * Shows a paged list of notices for the current user, filtered by read state. Each load runs
 * getNoticeList on a new thread that fetches page pageIndex of pageSize items with filter flag and
 * posts the result, tagged with the thread's id, to handler_refreshNewList. The handler appends
 * the page and advances pageIndex. Scrolling to the bottom asks for the next page, the filter
 * popup changes flag and calls reset(), and returning OK from a notice's detail screen resets to
 * all notices.
 */
package com.peltera.wqt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.adapter.Adapter_noticeList;
import com.peltera.wqt.model.Model_notice;
import com.peltera.wqt.serverInterface.Server_notice;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

import java.util.ArrayList;
import java.util.List;

public class Worksheet_listActivity extends AbstractHeadActivity
{
	/**
	 * Always the most recent load thread. Its id filters handler messages and its state gates
	 * scroll-triggered loads. It is set by getNoticeList in onCreate before any scroll can happen.
	 */
	private Thread						thread_getPageData;

	private Adapter_noticeList			myListAdapter;

	private PopupWindow					popupWindow;

	private TextView					showPartNotice;
	private TextView					showReadNotice;
	private TextView					showAllNotice;

	private ListView					lvNotice;

	/**
	 * Sent to the server as the filter: -1 for all notices, 0 for unread, 1 for read.
	 */
	private final int					ALL		= -1;
	private final int					NOTREAD	= 0;
	private final int					READ	= 1;
	private int							flag	= ALL;

	private ProgressDialog				mProgressDialogGet	= null;

	private List<Model_notice>			list_notice			= new ArrayList<Model_notice>();
	private List<Model_notice>			list_temp;

	/**
	 * Becomes false once a page comes back empty or shorter than pageSize. After that, scrolling
	 * no longer requests pages until reset() sets it back to true.
	 */
	private boolean						loadMore			= true;
	private int							pageIndex			= 0;
	/**
	 * A page shorter than this ends paging. For example, 10 items keeps loading and 4 items stops.
	 */
	private int							pageSize			= 10;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		headLayoutInit();

		mProgressDialogGet = new ProgressDialog(Worksheet_listActivity.this);
		mProgressDialogGet.setMessage(getResources().getText(R.string.getDataing));
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogGet.setCancelable(true);

		lvNotice = (ListView) findViewById(R.id.lvNotice);

		// Called before myListAdapter exists. The handler that uses it runs on the main thread
		// only after onCreate returns.
		getNoticeList();

		// 创建Adapter
		myListAdapter = new Adapter_noticeList(this, list_notice);
		lvNotice.setAdapter(myListAdapter);
		lvNotice.setCacheColorHint(0);
		lvNotice.setTextFilterEnabled(true);

		lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent _intent = new Intent(Worksheet_listActivity.this, NoticeViewActivity.class);

				Bundle _bundle = new Bundle();
				// Passes the tapped notice as a Serializable extra under the key "NoticeModel".
				_bundle.putSerializable("NoticeModel", list_notice.get(position));
				_intent.putExtras(_bundle);

				Worksheet_listActivity.this.startActivityForResult(_intent, MyConstant.REQUEST_CODE0);
			}
		});

		// 滚动事件
		lvNotice.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Remember the last bottom position and its screen y, so that repeated idle events at
			// the same spot do not trigger another load.
			private int	lastVisiblePosition	= 0;
			private int	lastVisiblePositionY	= 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// Only acts when the last item of the list is visible.
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{
						View v = view.getChildAt(view.getChildCount() - 1);
						int[] location = new int[2];
						v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
						int y = location[1];

						if (view.getLastVisiblePosition() != lastVisiblePosition
								|| lastVisiblePositionY != y)
						{
							lastVisiblePosition = view.getLastVisiblePosition();
							lastVisiblePositionY = y;
							// Waiting for the previous thread to finish matters because pageIndex
							// advances only in the handler, so overlapping loads would fetch the
							// same page. The toast below also appears while a load is still
							// running.
							if (loadMore && thread_getPageData.getState() == Thread.State.TERMINATED)
							{
								myListAdapter.notifyDataSetChanged();
								getNoticeList();
							}
							else
							{
								Toast.makeText(
										Worksheet_listActivity.this,
										Worksheet_listActivity.this.getResources()
												.getText(R.string.list_nomoredata),
										Toast.LENGTH_LONG).show();
							}
							return;
						}
					}
					// Cleared when the bottom is not reached, so scrolling back to the bottom
					// counts as new.
					lastVisiblePosition = 0;
					lastVisiblePositionY = 0;
				}
			}
		});

	}

	private void headLayoutInit()
	{
		textview_title.setText(R.string.notice_list);
		bt_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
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
				popoFilterMenu();
			}
		});
	}

	private void popoFilterMenu()
	{
		// The menu view and popup are rebuilt on each tap of the filter button.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = layoutInflater.inflate(R.layout.notice_alert_dialog_filter_layout,
				null, true);

		showPartNotice = (TextView) menuView.findViewById(R.id.notice_popup_text_Part);
		showReadNotice = (TextView) menuView.findViewById(R.id.notice_popup_text_read);
		showAllNotice = (TextView) menuView.findViewById(R.id.notice_popup_text_all);

		showPartNotice.setOnClickListener(filterListener);
		showReadNotice.setOnClickListener(filterListener);
		showAllNotice.setOnClickListener(filterListener);

		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		popupWindow.showAtLocation(findViewById(R.id.lvNotice), Gravity.BOTTOM | Gravity.RIGHT, 0,
				0);
		popupWindow.update();
	}

	View.OnClickListener	filterListener	= new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											switch (v.getId())
											{
												case R.id.notice_popup_text_Part:
													Toast.makeText(Worksheet_listActivity.this,
															R.string.notice_list_showPart,
															3000).show();
													flag = NOTREAD;
													break;

												case R.id.notice_popup_text_read:
													Toast.makeText(Worksheet_listActivity.this,
															R.string.notice_list_showRead,
															3000).show();
													flag = READ;
													break;

												case R.id.notice_popup_text_all:
													Toast.makeText(Worksheet_listActivity.this,
															R.string.notice_list_showAll,
															3000).show();
													flag = ALL;
													break;
											}
											// Any of the three choices closes the popup and
											// reloads from page 0, even if the filter did not
											// change.
											popupWindow.dismiss();
											reset();
										}
									};

	Handler							handler_refreshNewList	= new Handler()
															{
																@Override
																public void handleMessage(
																		Message msg)
																{
																	// The result of a load that reset() replaced
																	// while it ran belongs to the old filter.
																	if (msg.arg1 != (int) thread_getPageData.getId())
																	{
																		return;
																	}
																	list_temp = (ArrayList<Model_notice>) msg.obj;
																	// An empty or null page stops paging and leaves
																	// pageIndex unchanged.
																	if ((list_temp == null)
																			|| (list_temp.size() == 0))
																	{
																		loadMore = false;
																		Toast.makeText(
																				Worksheet_listActivity.this,
																				"没有数据",
																				Toast.LENGTH_LONG)
																				.show();
																	}
																	else
																	{
																		if (list_temp.size() < pageSize)
																		{
																			loadMore = false;
																		}
																		list_notice.addAll(list_temp);
																		// pageIndex advances only after a non-empty page is
																		// appended.
																		pageIndex++;
																	}

																	myListAdapter
																			.notifyDataSetChanged();
																	mProgressDialogGet.dismiss();
																}
															};

	@Override
	protected void onResume()
	{
		// Closes a filter popup left open when the activity comes back to the foreground.
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
		super.onResume();
	}

	private void getNoticeList()
	{
		mProgressDialogGet.show();
		thread_getPageData = new Thread()
		{
			@Override
			public void run()
			{
				Message msg = handler_refreshNewList.obtainMessage();
				// The thread's id, cast to int, tags the result so the handler can drop results
				// from replaced loads.
				msg.arg1 = (int) getId();
				// pageIndex, pageSize and flag are read on the worker thread when it runs, not
				// when it is created.
				msg.obj = Server_notice.getNoticeList(BaseApp.instance.getUserModel().UserId,
						pageIndex, pageSize, flag);
				handler_refreshNewList.sendMessage(msg);
			}
		};
		thread_getPageData.start();
	}

	/**
	 * Clears the state first and then starts a new thread, which replaces thread_getPageData so
	 * that results still arriving from the old thread are ignored.
	 */
	private void reset()
	{
		pageIndex = 0;
		loadMore = true;
		list_notice.clear();
		myListAdapter.notifyDataSetChanged();
		getNoticeList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// An OK result from the detail screen started with REQUEST_CODE0 resets the filter to all
		// notices and reloads.
		if (resultCode == Activity.RESULT_OK && requestCode == MyConstant.REQUEST_CODE0)
		{
			flag = ALL;
			reset();
		}
	}

	@Override
	protected void setContentViewServer()
	{
		setContentView(R.layout.notice_list);
	}

	@Override
	protected void onDestroy()
	{
		// A load still running would dismiss the dialog after its window is gone.
		mProgressDialogGet.dismiss();
		super.onDestroy();
	}
}
