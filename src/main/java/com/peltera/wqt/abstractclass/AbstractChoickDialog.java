/*
 * Wraps mListView in an AlertDialog with OK and cancel buttons; subclasses fill it from mList.
 * show() reads mOKListener when it builds the dialog, so the listener has to be set before show()
 * is called.
 */
package com.peltera.wqt.abstractclass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.List;

/**
 * 选择对话框：列表放在 mListView 中，由子类设置 Adapter
 */
public abstract class AbstractChoickDialog {
    protected Context mContext;
    protected List<String> mList;
    protected ListView mListView;
    private DialogInterface.OnClickListener mOKListener;

    public AbstractChoickDialog(Context context, List<String> list) {
        mContext = context;
        mList = list;
        mListView = new ListView(context);
    }

    /**
     * Only dialogs built by later show() calls use this listener. With none set, OK just closes
     * the dialog.
     */
    public void setOnOKButtonListener(DialogInterface.OnClickListener listener) {
        mOKListener = listener;
    }

    public void show() {
        new AlertDialog.Builder(mContext).setView(mListView)
                .setPositiveButton("确定", mOKListener)
                .setNegativeButton("取消", null).show();
    }
}
