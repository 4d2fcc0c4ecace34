/*
 * Parses an XML string, turned into UTF-8 bytes, with namespace support so callers can find
 * elements by namespace URI. On any parse error it only logs, and root stays null.
 */
package com.peltera.wqt.util;

import android.util.Log;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * 把 XML 文本解析成 DOM，root 为文档根元素。元素之间的空白文本节点保留，
 * 调用者按子节点位置读取
 */
public class MyXml {
	public Element root;

	public MyXml(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")))
					.getDocumentElement();
		} catch (Exception e) {
			Log.e("MyXml", "parse", e);
		}
	}
}
