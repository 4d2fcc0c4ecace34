/*
 * Shows a character hint overlay while a list scrolls and, once scrolling stops, sends message 1
 * to the given Handler after half a second. getcharTextOverLay has to run before any scroll event,
 * since it creates the static overlay TextView and adds it to the window, and both listener
 * methods use that field. What message 1 does is up to the Handler passed to the constructor.
 */
package com.peltera.wqt.adapter;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.peltera.wqt.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 左侧字符提示的监听
 */
public class OnScrollListener_charHint implements AbsListView.OnScrollListener {

	// ------------------------------------------------------ Instance variables
	private Context mcontext;
	private Timer timer;
	private Handler mHandler;
	/**
	 * Static, so every instance shows the overlay made by the most recent getcharTextOverLay call.
	 */
	private static TextView mTv_charHintOverLay;

	// ---------------------------------------------------------- Class methods
	public OnScrollListener_charHint(Handler handler, Context context) {
		super();
		this.mcontext = context;
		this.mHandler = handler;
	
	}

	public static TextView getcharTextOverLay(Context context) {
		mTv_charHintOverLay = (TextView) LayoutInflater.from(context).
				inflate(R.layout.popupwindow_char_hint, null);
		mTv_charHintOverLay.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so key and touch input go to the windows beneath; the
		// translucent format lets the overlay's background show through.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.addView(mTv_charHintOverLay, lp);
		return mTv_charHintOverLay;
	}
	
	private void showTextView() {

		mTv_charHintOverLay.setVisibility(View.VISIBLE);
		// The Timer is made once and reused, so each idle event schedules another one-shot task on
		// the same background thread.
		if (timer == null)
			timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's thread; sending through the Handler moves the follow-up work
				// onto the Handler's own thread.
				mHandler.sendEmptyMessage(1);
			}
		}, 500);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			showTextView();
		} else {
			mTv_charHintOverLay.setVisibility(View.VISIBLE);
		}

	}
}
