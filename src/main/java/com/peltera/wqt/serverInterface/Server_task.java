/*
 * Wraps the task calls: two list queries and one add. GetList parses the XML reply by tag name in
 * parseResult, building a Model_task per Table element. GetScheduleModelSEList reads a MyXml tree
 * by child position and fills only TaskId, Title and Status. Task_Add returns the reply parsed as
 * a boolean. A null reply gives an empty list or false.
 */
package com.peltera.wqt.serverInterface;

import android.util.Log;
import android.util.Xml;

import com.peltera.wqt.model.Model_task;
import com.peltera.wqt.util.MyXml;
import com.peltera.wqt.util.Util_webService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class Server_task {

	public static ArrayList<Model_task> GetList(int userId, int pageIndex,
			int pageSize, int CustomerId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", userId);
		params.put("PageIndex", pageIndex);
		params.put("PageSize", pageSize);
		params.put("ClientId", CustomerId);

		String strResult = Util_webService.call_webService(
				"TaskList_GetByUserId", params);
		ArrayList<Model_task> list = new ArrayList<Model_task>();
		if (strResult != null) {
			Log.i("strResult", strResult);
			try {
				// Any parse error leaves list as the empty list above, discarding rows already
				// read.
				list = parseResult(new ByteArrayInputStream(
						strResult.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static ArrayList<Model_task> GetScheduleModelSEList(int userId,
			int customerId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", userId);
		params.put("ClientId", customerId);
		String result = Util_webService
				.call_webService("GetTaskList_ByUserId", params);
		ArrayList<Model_task> arrayList = new ArrayList<Model_task>();

		if (result != null) {
			Log.i("strResult", result);
			MyXml myXml = new MyXml(result);
			// odd child nodes are the elements; even ones are whitespace text
			for (int i = 1; i < myXml.root.getChildNodes().getLength(); i += 2) {
				Model_task item = new Model_task();
				// Nothing here catches exceptions. A non-numeric TaskId or a missing child node
				// throws straight to the caller instead of giving an empty list.
				item.TaskId = Integer.parseInt(myXml.root.getChildNodes()
						.item(i).getChildNodes().item(1).getChildNodes().item(0)
						.getNodeValue());
				item.Title = myXml.root.getChildNodes().item(i)
						.getChildNodes().item(3).getChildNodes().item(0)
						.getNodeValue();
				item.Status = myXml.root.getChildNodes().item(i)
						.getChildNodes().item(5).getChildNodes().item(0)
						.getNodeValue();
				arrayList.add(item);
			}
			return arrayList;
		}
		return arrayList;
	}

	public static boolean Task_Add(String jsonData) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("jsonData", jsonData);
		String strResult = Util_webService.call_webService("Task_Add", params);
		boolean result = false;
		if (strResult != null) {
			Log.i("strResult", jsonData);
			// parseBoolean ignores case, so anything other than "true", such as "1", gives false.
			result = Boolean.parseBoolean(strResult);
		}
		return result;
	}

	/**
	 * Maps the recognised child tags of each Table onto Model_task fields by name and skips the
	 * rest, so the field order in the reply does not matter.
	 */
	private static ArrayList<Model_task> parseResult(InputStream in)
			throws Exception {
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(in, "UTF-8"); // 设置输入流 并指明编码方式
		ArrayList<Model_task> list = new ArrayList<Model_task>();
		Model_task taskItem = null;
		int eventType = parser.getEventType(); // 产生第一个事件

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("Table".equals(parser.getName())) {
					taskItem = new Model_task();
				} else if ("TaskId".equals(parser.getName())) {
					// TaskId and CustomerID must be integer text; anything else throws
					// NumberFormatException, which aborts the parse.
					taskItem.TaskId = Integer.parseInt(parser.nextText());
				} else if ("TaskName".equals(parser.getName())) {
					taskItem.Title = parser.nextText();
				} else if ("CreateTime".equals(parser.getName())) {
					taskItem.CreateTime = parser.nextText();
				} else if ("TaskCategory".equals(parser.getName())) {
					taskItem.Type = parser.nextText();
				} else if ("Status".equals(parser.getName())) {
					taskItem.Status = parser.nextText();
				} else if ("Description".equals(parser.getName())) {
					taskItem.Description = parser.nextText();
				} else if ("CreateUser".equals(parser.getName())) {
					taskItem.CreateUser = parser.nextText();
				} else if ("StartTime".equals(parser.getName())) {
					taskItem.StartTime = parser.nextText();
				} else if ("EndTime".equals(parser.getName())) {
					taskItem.EndTime = parser.nextText();
				} else if ("CustomerName".equals(parser.getName())) {
					taskItem.CustomerName = parser.nextText();
				} else if ("CustomerID".equals(parser.getName())) {
					taskItem.CustomerId = Integer.parseInt(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("Table".equals(parser.getName())) {
					list.add(taskItem);
					taskItem = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return list;
	}

}
