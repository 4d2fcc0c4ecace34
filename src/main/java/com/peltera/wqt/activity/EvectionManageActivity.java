/*
 * Builds the business-trip menu: addListItem fills the inherited list with three entries, each
 * pairing an icon and a title string with the activity to open, and sets the header title and back
 * action.
 */
package com.peltera.wqt.activity;

import android.view.View;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractBaseActivity;
import com.peltera.wqt.model.FunctionLink;

public class EvectionManageActivity extends AbstractBaseActivity {

	@Override
	protected void addListItem() {
		list.add(new FunctionLink(R.drawable.evectionmanage, R.string.evection_apply, EvectionApplyActivity.class));
		list.add(new FunctionLink(R.drawable.time2, R.string.signin_evection, EvectionSigninActivity.class));
		list.add(new FunctionLink(R.drawable.search2, R.string.apply_history, EvectionApplyHistoryActivity.class));
		textview_title.setText(R.string.evectionManage);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
