/*
 * Two dialog helpers: an exit confirmation whose positive button finishes this activity and those
 * below it with the same affinity, and a date picker opened on a Calendar's date. The exit dialog
 * is only built; the caller shows it.
 */
package com.peltera.wqt.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.peltera.wqt.R;

import java.util.Calendar;

public class Util_dialog {

	/** 退出确认，确定后关闭本应用的全部页面 */
	public static AlertDialog getExitDialog(final Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.app_exit)
				.setMessage("确定退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finishAffinity();
					}
				})
				.setNegativeButton(R.string.app_cancel, null).create();
	}

	/** 日期选择框，打开时显示 calendar 的日期 */
	public static void showDatePickerDialog(Context context,
			DatePickerDialog.OnDateSetListener listener, Calendar calendar) {
		// Calendar.MONTH counts from 0, as DatePickerDialog expects, so it is passed on unchanged.
		new DatePickerDialog(context, listener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
