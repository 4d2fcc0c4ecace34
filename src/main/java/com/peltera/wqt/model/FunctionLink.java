/*
 * Holds one function entry: int icon and name values plus a target Class.
 */
package com.peltera.wqt.model;

/**
 * 功能链接类
 */
public class FunctionLink {

	public int ico;
	public int name;
	public Class<?> activityClass;

	public FunctionLink(int ico, int name, Class<?> cls) {
		this.name = name;
		this.ico = ico;
		this.activityClass = cls;
	}
}
