/*
 * Main notice-management screen, built on Channel_noticeActivity with two function links: the
 * notice list and adding a notice. It also sets up a custom title bar with a back button.
 * MyReceiver draws the NotReadNotice_num count from a broadcast over the notice icon into the
 * static bitmap. It then posts that bitmap through the static handler, which shows it in
 * imgview_first when that view exists. onCreate posts the same bitmap again, so a new screen shows
 * the last badge drawn.
 */
package com.peltera.wqt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.model.FunctionLink;
import com.peltera.wqt.util.BaseApp;

/**
 * 通告管理主页面
 */
public class NoticeManageActivity extends Channel_noticeActivity
{	
	/**
	 * Static, so it is shared by the receiver and every instance; it stays null until the first
	 * broadcast, and the handler ignores null.
	 */
	static Bitmap bitmap;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) 
    { 
        // Requested before super.onCreate, because a window feature has to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
        super.onCreate(savedInstanceState);  
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_title);
        TextView textview_title =  (TextView) findViewById (R.id.main_title_textview_center);
        textview_title.setText( R.string.notice_manage);
        textview_title.setVisibility(View.VISIBLE);
		Button bt_left = (Button)findViewById(R.id.main_title_button_left);
		bt_left.setText(R.string.app_back);
		bt_left.setVisibility( View.VISIBLE );
		bt_left.setOnClickListener(new View.OnClickListener()
		{

				@Override
				public void onClick(View v) 
				{
					finish();
				}
	     				
	     });
		//更新通告的标记
    	handlerSend_notRead();
    }  
		
	//类内变量
	private static Handler handler = new Handler()
	{
		// imgview_first must be static, since it is read from this static handler; a null view or
		// null bitmap skips the update.
		public void handleMessage(android.os.Message msg) 
		{
			Bitmap bitmap = (Bitmap)msg.obj;
			if(null != bitmap && imgview_first != null)
			{
				imgview_first.setImageBitmap(bitmap);//设置图片
			}
		};
	};
	
	/**
	 * 方法说明：发送未阅通告消息让Handler去更新显示给ImageView
	 */
	private static void handlerSend_notRead()
	{	
		Message msg = handler.obtainMessage();//享元
	    msg.obj = bitmap;
		handler.sendMessage(msg);//这里就是回调了
	}
	
     

  
     public static class MyReceiver extends BroadcastReceiver 
     {  
  
         @Override  
         public void onReceive(Context context, Intent intent) 
         {  
        	 // The badge is a square whose side is the platform app icon size in pixels.
        	 int width = (int)BaseApp.instance.getResources().getDimension(android.R.dimen.app_icon_size);
        	 int height = width;
        	 
        	 bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        	 
        	 Canvas canvas = new Canvas(bitmap);

        	 Paint iconPaint=new Paint();  
        	 iconPaint.setDither(true);  
        	 iconPaint.setFilterBitmap(true);  
        	 
        	 //加载通告图标
        	 Bitmap orginBitmap = BitmapFactory.decodeResource(BaseApp.instance.getResources(), R.drawable.notice2);	        
        	 // Scales the whole source icon into the full square.
        	 Rect src = new Rect(0, 0, orginBitmap.getWidth(), orginBitmap.getHeight());  
        	 Rect dst = new Rect(0, 0, width, height);  
        	 canvas.drawBitmap(orginBitmap, src, dst, iconPaint);
        	 
    		 Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);// 画笔  
    		 countPaint.setColor(Color.BLUE); // 设置蓝色  
    		 countPaint.setTextSize(20);// 设置字体大小  
    		 countPaint.setTypeface(Typeface.DEFAULT_BOLD); //黑体
    		 
    		 // The count is drawn with its baseline at fixed pixel offsets; with a 48-pixel icon
    		 // it starts at x 10, y 43. A missing extra makes getInt return 0.
    		 canvas.drawText(String.valueOf(intent.getExtras().getInt("NotReadNotice_num"))
    				 , width - 38, 43, countPaint);
    		

    		 handlerSend_notRead();//发送消息让Handler去更新显示给ImageView
         }	           
     }

 
    @Override
    protected void addListItem() {
        // list is inherited from Channel_noticeActivity; each entry pairs an icon and a label with
        // the activity it opens.
        list.add(new FunctionLink(R.drawable.notice2, R.string.notice_list,
                NoticeListActivity.class));
        list.add(new FunctionLink(R.drawable.add1, R.string.notice_add,
                NoticeAddActivity.class));
    }	
  
}
