/*
 * Holds the text of one TitlePopup row.
 */
package com.peltera.wqt.model;

/**
 * 标题栏弹出菜单的一项
 */
public class ActionItem {
	public CharSequence mTitle;

	public ActionItem(CharSequence title) {
		this.mTitle = title;
	}
}
