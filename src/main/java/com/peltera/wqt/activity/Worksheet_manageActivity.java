/*
 * Fills the inherited list with two entries that open the work-order list and add screens, sets
 * the header title, and makes the left header button close this screen.
 */
package com.peltera.wqt.activity;

import android.view.View;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractBaseActivity;
import com.peltera.wqt.model.FunctionLink;

/**
 * 工单功能列表
 * 
 */

public class Worksheet_manageActivity extends AbstractBaseActivity
{

	@Override
	protected void addListItem()
	{
		list.add(new FunctionLink(R.drawable.file1, R.string.worksheet_list,
				Worksheet_listActivity.class));
		list.add(new FunctionLink(R.drawable.file2, R.string.worksheet_add,
				Worksheet_addActivity.class));
		textview_title.setText(R.string.worksheet_manage);
		bt_left.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

}
