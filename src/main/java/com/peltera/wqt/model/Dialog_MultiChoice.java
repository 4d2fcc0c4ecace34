/*
 * A choice dialog that lists strings with check boxes, starting from the given flag array, and
 * reports which ones are checked. initData relies on mContext, mList and mListView from the parent
 * class, so it runs after super.
 */
package com.peltera.wqt.model;

import android.content.Context;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractChoickDialog;
import com.peltera.wqt.adapter.Adapter_multipleChoice;
import com.peltera.wqt.util.Util_view;

import java.util.List;

public class Dialog_MultiChoice extends AbstractChoickDialog{

	/** 多选Adapter */
	private Adapter_multipleChoice<String> mMultiChoicAdapter;
	
	/**
	 * @param context 上下文
	 * @param list 列表值
	 * @param flagArray 默认的选中CheckBox数组
	 */
	public Dialog_MultiChoice(Context context, List<String> list, boolean[] flagArray) {
		super(context, list); 
		initData(flagArray);
	}
	
	protected void initData(boolean[] flagArray) {
		
		mMultiChoicAdapter = new Adapter_multipleChoice<String>(mContext, mList, flagArray, R.drawable.selector_checkbox1);
		mListView.setAdapter(mMultiChoicAdapter);
		// The adapter is also the item click listener, so row taps reach the same object whose
		// state getSelectItem reads.
		mListView.setOnItemClickListener(mMultiChoicAdapter);
		
		// Sized after the adapter is set, because the height is measured from the rows that
		// adapter creates.
		Util_view.setListViewHeightBasedOnChildren(mListView);
	}

	/**
	 * 获取选中情况
	 */
	public boolean[] getSelectItem() {
		return mMultiChoicAdapter.getSelectItem();
	}
	
}
