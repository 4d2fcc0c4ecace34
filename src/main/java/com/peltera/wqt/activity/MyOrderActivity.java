/*
 * Shows the "my order" screen with a header titled for orders and a visible back button that
 * closes the activity. It loads no orders and always reports that there is no data.
 */
package com.peltera.wqt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;

public class MyOrderActivity extends AbstractHeadActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		headLayoutInit();
	}
	
	private void headLayoutInit(){
		textview_title.setText(R.string.my_order);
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
		
		// The no-data message is shown unconditionally on every creation, because nothing in this
		// class fetches orders.
		Toast.makeText(this, getResources().getText(R.string.nodata), Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void setContentViewServer() {
		this.setContentView(R.layout.channel);
	}
}
