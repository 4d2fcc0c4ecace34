/*
 * Report-management screen: the addListItem hook sets the header title and makes the left button
 * close the activity.
 */
package com.peltera.wqt.activity;

import android.view.View;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractBaseActivity;

public class Report_manageActivity extends AbstractBaseActivity
{
	@Override
	protected void addListItem()
	{
		textview_title.setText(R.string.report_manager);
		bt_left.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
