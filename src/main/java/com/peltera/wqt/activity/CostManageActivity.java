/*
 * Fills the inherited function list with three entries, each pairing an icon, a label string and
 * an activity class, and sets the screen title and a left button that closes the screen.
 */
package com.peltera.wqt.activity;

import android.view.View;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractBaseActivity;
import com.peltera.wqt.model.FunctionLink;

public class CostManageActivity extends AbstractBaseActivity{
	@Override
	protected void addListItem() {
		list.add(new FunctionLink(R.drawable.money2, R.string.cost_apply,
				CostApplyActivity.class));
		list.add(new FunctionLink(R.drawable.person_me, R.string.my_apply,
				CostApply_myHistoryActivity.class));
		list.add(new FunctionLink(R.drawable.cost_reimburse,
				R.string.cost_details,
				CostApprovalListActivity.class));
		
		// The title and back-button setup sit inside addListItem, so they run whenever the base
		// class calls this method.
		textview_title.setText(R.string.cost_manage);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
