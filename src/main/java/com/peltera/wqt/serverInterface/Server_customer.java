/*
 * Wraps the customer web-service operations. The nearby-customer and province/city queries turn
 * the XML reply into a byte stream and hand it to findAll. findAll is a pull-parser loop that
 * builds one Model_customer for each Table element. GetCustomerModelSEList instead walks a MyXml
 * DOM by fixed child positions and reads only id and name. CustomerSave sends one customer's
 * fields and reads back a status number. Errors in the findAll path are caught and logged, leaving
 * an empty list, while the DOM path and CustomerSave let parse errors reach the caller.
 */
package com.peltera.wqt.serverInterface;

import android.util.Log;
import android.util.Xml;

import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.util.MyXml;
import com.peltera.wqt.util.Util_webService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class Server_customer {
	// 附近客户列表
	public static ArrayList<Model_customer> GetAboutList(int userId,
			String Latitude, String Longitude, int Distance) {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("userId", userId);
		properties.put("Latitude", Latitude);
		properties.put("Longitude", Longitude);
		properties.put("Distance", Distance);
		String strResult = Util_webService.call_webService(
				"GetAboutCustomerList", properties);
		ArrayList<Model_customer> list = new ArrayList<Model_customer>();
		if (strResult != null) {
			Log.i("strResult", strResult);
			// getBytes uses the platform default charset, which on Android is UTF-8, matching the
			// encoding findAll gives the parser.
			InputStream inputStream = new ByteArrayInputStream(
					strResult.getBytes());
			try {
				// If findAll throws partway through, its partial list is lost and the empty list
				// made above is returned.
				list = findAll(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	// 获取客户列表（编号和名称）
	public static ArrayList<Model_customer> GetCustomerModelSEList(int userId) {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("UserId", userId);
		String strResult = Util_webService.call_webService(
				"GetCustomer_ByUserID", properties);
		ArrayList<Model_customer> list = new ArrayList<Model_customer>();
		if (strResult != null) {
			Log.i("strResult", strResult);
			MyXml myXml = new MyXml(strResult);
			// Only odd indexes are read, which assumes the root's children alternate between text
			// nodes and record elements, so items 1, 3, 5 and so on are records. Inside a record,
			// items 1 and 3 are likewise its first two elements, the id and the name.
			for (int i = 1; i < myXml.root.getChildNodes().getLength(); i += 2) { // 获得文档root之下的内容
				Model_customer cModel = new Model_customer();
				// There is no catch here, so a non-numeric id throws NumberFormatException out of
				// this method.
				cModel.CustomerId = Integer.parseInt(myXml.root
						.getChildNodes().item(i).getChildNodes().item(1)
						.getChildNodes().item(0).getNodeValue());
				cModel.customerName = myXml.root.getChildNodes().item(i)
						.getChildNodes().item(3).getChildNodes().item(0)
						.getNodeValue();
				list.add(cModel);
			}
		}
		return list;
	}

	// 按省市获取客户列表
	public static ArrayList<Model_customer> GetCustomerModelList(int userid,
			String province, String city) {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("UserId", userid);
		properties.put("State", province);
		properties.put("City", city);
		String strResult = Util_webService.call_webService("Customer_GetByUserId",
				properties);
		ArrayList<Model_customer> list = new ArrayList<Model_customer>();
		if (strResult != null) {
			Log.i("strResult", strResult);
			InputStream inputStream = new ByteArrayInputStream(
					strResult.getBytes());
			try {
				list = findAll(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Reads a stream of Table elements into customers. A record is added only when its closing
	 * Table tag is met, and tag names not listed below are ignored.
	 */
	private static ArrayList<Model_customer> findAll(InputStream is)
			throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int currentEvent = parser.getEventType();
		ArrayList<Model_customer> list = new ArrayList<Model_customer>();
		Model_customer cModel = null;
		while (currentEvent != XmlPullParser.END_DOCUMENT) {
			switch (currentEvent) {
			case XmlPullParser.START_TAG:
				// Field tags write into cModel, so they must sit inside a Table element. One that
				// comes before any Table finds cModel null and throws, and the callers turn that
				// into an empty list.
				if ("Table".equals(parser.getName())) {
					cModel = new Model_customer();
				} else if ("CustomerName".equals(parser.getName())) {
					// nextText returns the element's text and leaves the parser on its end tag, so
					// the parser.next() at the end of the loop moves past it.
					cModel.customerName = parser.nextText();
				} else if ("CustomerID".equals(parser.getName())) {
					cModel.CustomerId = Integer.parseInt(parser.nextText());
				} else if ("UserID".equals(parser.getName())) {
					cModel.salesmanId = Integer.parseInt(parser.nextText());
				} else if ("ContactPerson".equals(parser.getName())) {
					cModel.ContactPerson = parser.nextText();
				} else if ("Phone".equals(parser.getName())) {
					cModel.Phone = parser.nextText();
				} else if ("Fax".equals(parser.getName())) {
					cModel.Fax = parser.nextText();
				} else if ("Email".equals(parser.getName())) {
					cModel.Email = parser.nextText();
				} else if ("CustomerAddress".equals(parser.getName())) {
					cModel.Address = parser.nextText();
				} else if ("AreaName".equals(parser.getName())) {
					cModel.areaName = parser.nextText();
				} else if ("Username".equals(parser.getName())) {
					cModel.userName = parser.nextText();
				} else if ("CustomerInfo".equals(parser.getName())) {
					cModel.customerInfo = parser.nextText();
				} else if ("Latitude".equals(parser.getName())) {
					// parseDouble throws on empty or non-numeric text, which ends the whole parse
					// and not only this record.
					cModel.Latitude = Double.parseDouble(parser.nextText());
				} else if ("Longitude".equals(parser.getName())) {
					cModel.Longitude = Double.parseDouble(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("Table".equals(parser.getName())) {
					list.add(cModel);
					// Clearing cModel means a field tag outside the next Table cannot quietly
					// overwrite a customer already in the list.
					cModel = null;
				}
				break;
			}
			currentEvent = parser.next();
		}
		return list;
	}

	// 保存客户
	public static boolean CustomerSave(Model_customer cModel) {
		// Stays false unless the reply parses as an integer other than -1. A non-numeric reply
		// throws NumberFormatException out of this method.
		boolean isSuccess = false;
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("ID", cModel.CustomerId);
		properties.put("Name", cModel.customerName);
		properties.put("AreaName", cModel.areaName);
		properties.put("Address", cModel.Address);
		properties.put("Phone", cModel.Phone);
		properties.put("Email", cModel.Email);
		properties.put("Fax", cModel.Fax);
		properties.put("Fax", cModel.Fax);
		properties.put("ID", cModel.CustomerId);
		properties.put("ContactPerson", cModel.ContactPerson);
		// Coordinates go as text, so 31.5 is sent as "31.5".
		properties.put("Latitude", String.valueOf(cModel.Latitude));
		properties.put("Longitude", String.valueOf(cModel.Longitude));
		properties.put("Description", cModel.customerInfo);
		properties.put("UserID", cModel.salesmanId);
		String strResult = Util_webService.call_webService("Customer_Save",
				properties);
		if (strResult != null) {
			Log.i("strResult", "return" + strResult);
		}
		// The server answers -1 for failure. Any other integer counts as success; no reply is a
		// failure.
		if (strResult != null && Integer.parseInt(strResult) != -1)
			isSuccess = true;
		return isSuccess;
	}
}
