/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKLine: a bus or subway line of a transit plan. The stand-in's plans have none.
 */
package com.baidu.mapapi;

public class MKLine {

	private final String title;
	private final String text;

	MKLine(String title, String text) {
		this.title = title;
		this.text = text;
	}

	/** 乘车说明 */
	public String a() {
		return text;
	}

	public String getTitle() {
		return title;
	}
}
