/*
 * Shows the sales-volume report layout under a titled header whose back button simply closes the
 * screen; no data is loaded.
 */
package com.peltera.wqt.activity;

import android.os.Bundle;
import android.view.View;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;

public class SalesVolumeReportActivity extends AbstractHeadActivity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		headLayoutInit();
	}

	
	
	private void headLayoutInit()
	{
		textview_title.setText(R.string.salesvolume_report);
		bt_left.setText(R.string.app_back);
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view)
			{
				// Closing the screen is the only action here, so the user returns to whichever
				// screen opened it.
				SalesVolumeReportActivity.this.finish();
			}
		});
	}

	@Override
	protected void setContentViewServer()
	{
		setContentView(R.layout.salesvolume_report);
	}
}
