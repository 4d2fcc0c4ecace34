/*
 * Price report screen: it shows the logged-in user's name as the reporter and sets up a back
 * button and a submit button in the inherited title bar.
 */
package com.peltera.wqt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.util.BaseApp;

/**
 * 价格上报界面
 * */
public class Price_reportActivity extends AbstractHeadActivity
{
	//类内变量
	private TextView tv_writePerson;//上报人
	private TextView tv_writeTime;//上报时间
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		headLayoutInit();//头部布局初始化
		mainViewInit();//中心视图初始化
	}
	
	private void mainViewInit()
	{
		tv_writePerson = (TextView) findViewById(R.id.price_report_tv_writePerson);
		tv_writeTime = (TextView) findViewById(R.id.price_report_tv_writeDate);
		// Takes the name from the user model held by BaseApp.instance.
		tv_writePerson.setText(BaseApp.instance.getUserModel().UserName);
	}
	
	/**
    * 头部布局初始化
    * */
    private void headLayoutInit()
    {
    	textview_title.setText(R.string.price_report);
        
        // The inherited buttons get their text and visibility here, and back simply closes the
        // screen.
        bt_left.setText(R.string.app_back);
        bt_left.setVisibility(View.VISIBLE);
        bt_left.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				finish();
			}
        	
        });
               
        bt_right.setText(R.string.submit);
        bt_right.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setContentViewServer() 
    {
    	// Hook from AbstractHeadActivity that supplies the price report layout.
    	setContentView(R.layout.price_report);	
    }
}
