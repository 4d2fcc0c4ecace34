/*
 * Settings screen with a single entry that opens PasswordEditActivity; the back button closes it.
 */
package com.peltera.wqt.activity;

import android.view.View;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractBaseActivity;
import com.peltera.wqt.model.FunctionLink;

/**
 * 设置页面
 */
public class SettingActivity extends AbstractBaseActivity {
	@Override
	protected void addListItem() {
		list.add(new FunctionLink(R.drawable.person_me, R.string.password_edit,
				PasswordEditActivity.class));

		textview_title.setText(R.string.app_setting);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
