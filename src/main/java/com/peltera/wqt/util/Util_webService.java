/*
 * Makes one blocking SOAP 1.1 call per invocation to MyConstant.URL: builds the envelope by hand,
 * POSTs it with a SOAPAction header, parses the reply with MyXml and returns the text of the first
 * <methodName>Result element in MyConstant.NAMESPACE. Parameters go out in the HashMap's iteration
 * order, not the order they were put in.
 */
package com.peltera.wqt.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * SOAP 1.1 调用 MyConstant.URL 上的 web service，返回 <方法名Result> 的文本
 */
public class Util_webService {

	/**
	 * 每个参数作为方法元素下的一个子元素发送。返回结果文本原样（保留空白），
	 * 失败或异常时返回 null，不抛出异常
	 */
	public static String call_webService(String methodName,
			HashMap<String, Object> params) {
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
				.append("<").append(methodName).append(" xmlns=\"")
				.append(MyConstant.NAMESPACE).append("\">");
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// Keys are written as element names without escaping; a value goes through escape, and
			// a null value gives an empty element.
			body.append("<").append(entry.getKey()).append(">");
			if (entry.getValue() != null)
				body.append(escape(entry.getValue().toString()));
			body.append("</").append(entry.getKey()).append(">");
		}
		body.append("</").append(methodName).append("></soap:Body></soap:Envelope>");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(MyConstant.URL)
					.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The action is the namespace and the method name joined with nothing in between,
			// inside double quotes.
			conn.setRequestProperty("SOAPAction", "\"" + MyConstant.NAMESPACE
					+ methodName + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 gives null, including a SOAP fault, which SOAP 1.1 sends
			// with status 500.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("Util_webService", methodName + " " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			Util_File.copy(in, bytes);
			in.close();
			MyXml reply = new MyXml(bytes.toString("UTF-8"));
			Node result = reply.root.getElementsByTagNameNS(MyConstant.NAMESPACE,
					methodName + "Result").item(0);
			return result == null ? null : result.getTextContent();
		} catch (Exception e) {
			Log.e("Util_webService", methodName, e);
			return null;
		}
	}

	private static String escape(String text) {
		// & is replaced first so the & of the later &lt; and &gt; is not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
