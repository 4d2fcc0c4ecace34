/*
 * Adds two FunctionLink entries to the inherited list, pairing an icon and label with
 * Task_listActivity and Task_addActivity. It also sets the header title and makes the left button
 * close the screen.
 */
package com.peltera.wqt.activity;

import android.view.View;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractBaseActivity;
import com.peltera.wqt.model.FunctionLink;

public class Task_manageActivity extends AbstractBaseActivity {

	
	@Override
	protected void addListItem() 
	{
		list.add(new FunctionLink(R.drawable.task_me, R.string.task_list, Task_listActivity.class));
		list.add(new FunctionLink(R.drawable.task_new, R.string.new_task, Task_addActivity.class));
		
		textview_title.setText(R.string.app_scheduleManage);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
