/*
 * Builds the four menu-key entries with ids 1 to 4, none hidden; each call returns a new list that
 * the caller may change.
 */
package com.peltera.wqt.util;

import com.peltera.wqt.R;
import com.peltera.wqt.model.MenuInfo;

import java.util.ArrayList;
import java.util.List;

public class MenuUtils {

	/** 菜单键弹出的菜单，menuId 与 ChannelActivity 中的处理一一对应 */
	public static List<MenuInfo> initMenu() {
		List<MenuInfo> list = new ArrayList<MenuInfo>();
		list.add(new MenuInfo(1, "设置", R.drawable.set2, false));
		list.add(new MenuInfo(2, "切换用户", R.drawable.person1, false));
		list.add(new MenuInfo(3, "检查更新", R.drawable.search, false));
		list.add(new MenuInfo(4, "关闭", R.drawable.logout, false));
		return list;
	}
}
