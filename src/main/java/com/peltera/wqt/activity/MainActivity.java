/*
 * Home screen listing five channel entries through the base class's list. On create, it asks the
 * server for the unread notice count on a worker thread. The count is then broadcast from the main
 * thread to NoticeManageActivity.MyReceiver.
 */
package com.peltera.wqt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractBaseActivity;
import com.peltera.wqt.model.FunctionLink;
import com.peltera.wqt.serverInterface.Server_notice;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

/**
 * 主页面：五个渠道
 */
public class MainActivity extends AbstractBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 查询未读通告数，交给 NoticeManageActivity.MyReceiver 更新通告图标
		MyConstant.EXECUTOR_SERVICE.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception, including one from the server call, skips the message
					// entirely, so no count is broadcast.
					Message msg = handler_notRead.obtainMessage();
					msg.arg1 = Server_notice.NotReadNotice(BaseApp.instance.getUserModel().UserId);
					handler_notRead.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private Handler handler_notRead = new Handler() {
		public void handleMessage(Message msg) {
			// Explicit broadcast to that receiver class; the count travels from arg1 in the
			// NotReadNotice_num extra.
			sendBroadcast(new Intent(MainActivity.this, NoticeManageActivity.MyReceiver.class)
					.putExtra("NotReadNotice_num", msg.arg1));
		};
	};

	@Override
	protected void addListItem() {
		list.add(new FunctionLink(R.drawable.time1, R.string.channel_signin, Channel1Activity.class));
		list.add(new FunctionLink(R.drawable.customerlist, R.string.channel_customer, Channel2Activity.class));
		list.add(new FunctionLink(R.drawable.task_me, R.string.channel_work, Channel3Activity.class));
		list.add(new FunctionLink(R.drawable.notice0, R.string.channel_office, Channel4Activity.class));
		list.add(new FunctionLink(R.drawable.set2, R.string.channel_system, Channel5Activity.class));

		textview_title.setText(R.string.app_name);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
