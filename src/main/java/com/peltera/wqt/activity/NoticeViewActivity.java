/*
 * Shows one notice, passed in as the Serializable "NoticeModel" extra, and marks it read on the
 * server in the background as soon as it opens. If the notice has no reply yet, the user can send
 * one: the server call runs on MyConstant.EXECUTOR_SERVICE and its Boolean result comes back
 * through handler_reply. On success the screen sets RESULT_OK and finishes, which makes
 * NoticeListActivity reload.
 */
package com.peltera.wqt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.Model_notice;
import com.peltera.wqt.serverInterface.Server_notice;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

/**
 * 通告内容查看界面
 * */
public class NoticeViewActivity extends AbstractHeadActivity {

	private Button buttion_Reply;
	private EditText txtReplyContent;//回复的内容
	private Intent intent;//获取通告对象的传递意图
	private Model_notice notice;//通知模型对象
	private Button button_notice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置默认的键盘模式
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// dataInit must come first, because the view setup reads notice.
		dataInit();
		headViewsInit();
		mianViewsInit();
		// 打开即标记为已读
		MyConstant.EXECUTOR_SERVICE.submit(new Runnable() {
			@Override
			public void run() {
				// The read-marking result is ignored, and it runs whether or not the user replies.
				Server_notice.ReadingNotice(BaseApp.instance.getUserModel().UserId, notice.Notice_Id);
			}
		});
	}
	
	/**
	 * 数据初始化
	 * */
	private void dataInit()
	{
		//获取启动Activity的意图
	   	intent = getIntent();
	   	//取出意图携带的通告对象
	   	notice = (Model_notice) intent.getExtras().getSerializable("NoticeModel");		
	}

	/**
	 * 主要界面初始化
	 * */
	private void mianViewsInit()
	{
		txtReplyContent = (EditText) findViewById(R.id.notice_view_reply_editText);
		
		TextView textview_notice_name = (TextView) findViewById(R.id.notice_view_from_content);
		TextView textview_notice_title = (TextView) findViewById(R.id.notice_view_title_content);
		TextView textview_notice_time = (TextView) findViewById(R.id.notice_view_time_content);
		TextView textview_notice_content = (TextView) findViewById(R.id.notice_view_content_content);
		
		textview_notice_name.setText(notice.Notice_From);
		textview_notice_title.setText(notice.Notice_Title);
		textview_notice_time.setText(notice.Notice_Time);
		textview_notice_content.setText(notice.Notice_Content);
		
		buttion_Reply = (Button) findViewById(R.id.notice_view_reply_button);
		buttion_Reply.setText(R.string.notice_reply);
		buttion_Reply.setVisibility(View.VISIBLE);
		buttion_Reply.setOnClickListener(listener);
		
		//如果已经回复，显示回复内容
		if(notice.IsReply)
		{
			// An already-replied notice shows its stored reply as read-only text and hides the
			// reply button.
			txtReplyContent.setText(notice.Notice_ReplyContent);
			txtReplyContent.setFocusable(false);//设置不可编辑
			buttion_Reply.setVisibility(View.GONE);//将回复按钮隐藏
		}
		
	}
	
	//监听回复按钮
	private View.OnClickListener listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) 
		{
			// Trimmed, so a reply made only of spaces counts as empty.
			String str_replyContent = txtReplyContent.getText().toString().trim();
			//回复内容为空
			if(str_replyContent == null || str_replyContent.length() == 0)
			{
				Toast.makeText(NoticeViewActivity.this, R.string.notice_reply_content_blank,5000).show();					
			}
			else{
				// The server call runs on the executor; handler_reply shows its result.
				MyConstant.EXECUTOR_SERVICE.execute(new Runnable() {
					@Override
					public void run() {
						Message msg = handler_reply.obtainMessage();
						// Posts the Boolean returned by ReplyNotice to the main thread, where
						// handler_reply acts on it.
						msg.obj = Server_notice.ReplyNotice(BaseApp.instance.getUserModel().UserId
								,notice.Notice_Id,str_replyContent);
						handler_reply.sendMessage(msg);
					}
				});
			}		
		}
		
	};
	
	private Handler handler_reply = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Unboxes the Boolean that the worker put in msg.obj.
			boolean ishttp = (Boolean) msg.obj;
			if(ishttp)
			{
				//回复成功
				Toast.makeText(NoticeViewActivity.this, R.string.notice_reply_success,5000).show();
				// NoticeListActivity answers RESULT_OK by switching to all notices and reloading.
				setResult(RESULT_OK);//返回刷新通知列表
				finish();
			}
			else{
				//回复失败
				Toast.makeText(NoticeViewActivity.this, R.string.notice_reply_fail,5000).show();
			}
		}
	};

    
    private void headViewsInit()
    {
    	// textview_title and bt_left come from AbstractHeadActivity.
    	textview_title.setText(R.string.channel_notice);
        
        bt_left.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) 
			{
				finish();
			}
        	
        });
    }

	@Override
	protected void setContentViewServer() 
	{
		setContentView(R.layout.notice_details);
	}

}
