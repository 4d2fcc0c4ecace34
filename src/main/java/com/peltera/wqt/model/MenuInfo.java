/*
 * Plain holder for one menu entry: an id, a title, a drawable resource id and a hidden flag.
 */
package com.peltera.wqt.model;

/**
 * 菜单项
 */
public class MenuInfo {
	public int menuId;
	public String title;
	public int imgsrc;
	public boolean ishide;

	public MenuInfo(int menuId, String title, int imgsrc, boolean ishide) {
		this.menuId = menuId;
		this.title = title;
		this.imgsrc = imgsrc;
		this.ishide = ishide;
	}
}
