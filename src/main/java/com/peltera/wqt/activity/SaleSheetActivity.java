/*
 * Placeholder screen for sale sheets: it shows a titled header with a back button that closes it,
 * displays the shared channel layout, and shows a no-data toast as soon as it opens.
 */
package com.peltera.wqt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;

public class SaleSheetActivity extends AbstractHeadActivity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		headLayoutInit();
	}

	/**
	 * 初始化
	 * 
	 */
	private void headLayoutInit()
	{
		textview_title.setText(R.string.sale_sheet);
		bt_left.setText(R.string.app_back);
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0)
			{
				finish();
			}
		});
		// Shown on every open, since this screen loads no data.
		Toast.makeText(this, getResources().getText(R.string.nodata), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	protected void setContentViewServer()
	{
		setContentView(R.layout.channel);
	}

}
