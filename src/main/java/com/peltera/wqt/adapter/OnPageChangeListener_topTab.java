/*
 * Reacts to page changes in a two-page ViewPager by sliding a cursor image half the screen width
 * toward the selected page and, when tab labels were given, giving the selected tab the green
 * selector background and clearing the other's. Only onPageSelected does work; both scroll
 * callbacks are empty.
 */
package com.peltera.wqt.adapter;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.Util_view;

/**
 * TopTab按钮监听
 */
public class OnPageChangeListener_topTab implements ViewPager.OnPageChangeListener{

	//---------------------------------------------------------- Class methods
	private TextView tab1, tab2;
	private ImageView imgview_cursor;
	
	public OnPageChangeListener_topTab(ImageView imgview) {
		this.imgview_cursor = imgview;
	}
	/**
	 * onPageSelected also marks tab1 or tab2, so this constructor sets them; built with the
	 * cursor alone, only the cursor moves.
	 */
	public OnPageChangeListener_topTab(TextView tab1, TextView tab2, ImageView imgview) {
		this.imgview_cursor = imgview;
		this.tab1 = tab1;
		this.tab2 = tab2;
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}
	
	@Override
	public void onPageSelected(int position) {		
		
		Animation animation = null;
		switch (position) {
		case 0:
			// Page 0 slides from half the screen width back to 0; on a 720-pixel-wide screen the
			// cursor moves from offset 360 to 0 over 300 ms.
			animation = new TranslateAnimation(Util_view.getScreenWidth()/2, 0, 0, 0);
			// Only tab1 is checked because the three-argument constructor sets tab1 and tab2
			// together.
			if (tab1 != null) {
				tab1.setBackgroundDrawable(BaseApp.instance.getResources().getDrawable(R.drawable.btn_selector_green));
				tab2.setBackgroundDrawable(null);
			}
			break;

		case 1:
			// Page 1 runs the opposite way, from 0 out to half the screen width.
			animation = new TranslateAnimation(0, Util_view.getScreenWidth()/2, 0, 0);
			if (tab1 != null) {
				tab1.setBackgroundDrawable(null);
				tab2.setBackgroundDrawable(BaseApp.instance.getResources().getDrawable(R.drawable.btn_selector_green));
			}
			break;
			
		default:
			break;
		}

		animation.setFillAfter(true);//True:图片移动到终点位置
		animation.setDuration(300);
		imgview_cursor.startAnimation(animation);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
		
	}

}
