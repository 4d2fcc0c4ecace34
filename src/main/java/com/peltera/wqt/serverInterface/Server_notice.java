/*
 * Notice and department web-service calls. The department list is read from a JSON array, while
 * the notice list is read from XML by walking a MyXml DOM at fixed child positions. Each optional
 * field falls back to a default when its element has no text. Publishing, replying, marking as
 * read and the unread count each send a few values. Each of these reads the reply as a status:
 * "-1" means failure for publishing, a positive integer means success for reply and read, and the
 * count is parsed directly. A null reply counts as failure or zero.
 */
package com.peltera.wqt.serverInterface;

import android.util.Log;

import com.peltera.wqt.model.Model_department;
import com.peltera.wqt.model.Model_notice;
import com.peltera.wqt.util.MyXml;
import com.peltera.wqt.util.Util_webService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server_notice {
	// 获取部门列表
	public static ArrayList<Model_department> getDepartmentByAccountId(int accountId)
			throws JSONException {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("AccountId", accountId);
		String strResult = Util_webService.call_webService(
				"Department_GetByAccountId", properties);
		ArrayList<Model_department> list = new ArrayList<Model_department>();
		if (strResult != null) {
			Log.i("strResult", strResult);
			JSONArray jsonArray = new JSONArray(strResult);
			for (int i = 0; i < jsonArray.length(); i++) {
				Model_department departmentModel = new Model_department();
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				// The numeric id is kept as text, so 12 becomes "12".
				departmentModel.ID = String.valueOf(jsonObj.getInt("ID"));
				departmentModel.DepartmentName = jsonObj
						.getString("DepartmentName");
				list.add(departmentModel);
			}
		}
		return list;
	}

	// 发布新通知
	public static boolean sendNewNotice(String jsonData) {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("jsonData", jsonData);
		String strResult = Util_webService.call_webService("Notice_Save",
				properties);
		if (strResult != null) {
			Log.i("strResult", strResult);
		}
		// No reply (null) or an exact "-1" means failure. Any other reply counts as success.
		return strResult == null || "-1".equals(strResult) ? false : true;
	}

	// 获取通知列表
	public static ArrayList<Model_notice> getNoticeList(int userid,
			int LastRecordId, int pageSize, int status) {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("UserID", userid);
		// LastRecordId is sent under the PageIndex key. The RowNum fallback below also counts from
		// it.
		properties.put("PageIndex", LastRecordId);
		properties.put("PageSize", pageSize);
		properties.put("Status", status);
		// The four values are joined with no separator, so 5, 0, 10, 1 logs as "50101".
		Log.i("strResult", "" + userid + LastRecordId + pageSize + status);
		String strResult = Util_webService.call_webService("GetNoticeList",
				properties);
		ArrayList<Model_notice> list = new ArrayList<Model_notice>();
		if (strResult != null) {
			Log.i("strResult", strResult);
			MyXml myXml = new MyXml(strResult);
			// Only odd indexes are read, which assumes whitespace text nodes sit between elements.
			// Within a record, items 1 to 17 in steps of two are nine field elements in a fixed
			// order.
			for (int i = 1; i < myXml.root.getChildNodes().getLength(); i += 2) { // 获得文档root之下的内容
				Model_notice nModel = new Model_notice();
				// This is the only field parsed here without a guard, so a missing id or
				// non-numeric text throws out of the method.
				nModel.Notice_Id = Integer.parseInt(myXml.root.getChildNodes()
						.item(i).getChildNodes().item(1).getChildNodes()
						.item(0).getNodeValue());
				// An element with no text child makes item(0) null, so getNodeValue throws
				// NullPointerException. Each optional field catches that and stores a default
				// instead.
				try {
					// The read flag is true for any text other than exactly "0".
					nModel.Notice_Status = !myXml.root.getChildNodes()
							.item(i).getChildNodes().item(3).getChildNodes()
							.item(0).getNodeValue().equals("0");
				} catch (NullPointerException e) {
					nModel.Notice_Status = false;
				}
				try {
					nModel.Notice_Title = myXml.root.getChildNodes().item(i)
							.getChildNodes().item(5).getChildNodes().item(0)
							.getNodeValue();
				} catch (NullPointerException e) {
					// Missing text fields become a single space, not an empty string.
					nModel.Notice_Title = " ";
				}
				try {
					nModel.Notice_Content = myXml.root.getChildNodes().item(i)
							.getChildNodes().item(7).getChildNodes().item(0)
							.getNodeValue();
				} catch (NullPointerException e) {
					nModel.Notice_Content = " ";
				}
				try {
					nModel.Notice_Time = myXml.root.getChildNodes().item(i)
							.getChildNodes().item(9).getChildNodes().item(0)
							.getNodeValue();
				} catch (NullPointerException e) {
					nModel.Notice_Time = " ";
				}
				try {
					nModel.Notice_From = myXml.root.getChildNodes().item(i)
							.getChildNodes().item(11).getChildNodes().item(0)
							.getNodeValue();
				} catch (NullPointerException e) {
					nModel.Notice_From = " ";
				}
				try {
					// Only NullPointerException is caught, so non-numeric row text still throws
					// NumberFormatException.
					nModel.RowNum = Integer.parseInt(myXml.root.getChildNodes()
							.item(i).getChildNodes().item(13).getChildNodes()
							.item(0).getNodeValue());
				} catch (NullPointerException e) {
					// Without a row number the record gets LastRecordId + 1, so every such record
					// on a page requested with 20 gets 21.
					nModel.RowNum = LastRecordId + 1;
				}
				try {
					nModel.IsReply = !myXml.root.getChildNodes().item(i)
							.getChildNodes().item(15).getChildNodes().item(0)
							.getNodeValue().equals("0");
				} catch (NullPointerException e) {
					nModel.IsReply = false;
				}
				try {
					nModel.Notice_ReplyContent = myXml.root.getChildNodes()
							.item(i).getChildNodes().item(17).getChildNodes()
							.item(0).getNodeValue();
				} catch (NullPointerException e) {
					nModel.Notice_ReplyContent = " ";
				}
				list.add(nModel);
			}
		}
		return list;
	}

	// 回复通知
	public static boolean ReplyNotice(int userId, int PostID,
			String ReplyContent) { // 保存回复内容
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("UserID", userId);
		properties.put("PostID", PostID);
		properties.put("ReplyContent", ReplyContent);
		String strResult = Util_webService.call_webService("ReplyNotice",
				properties);
		boolean isSuccess = false;
		if (strResult != null) {
			Log.i("strResult", strResult);
			// An empty reply is a failure; otherwise the reply must be an integer, and only values
			// above zero count as success, so "1" succeeds, "0" fails and non-numeric text throws.
			if (strResult.equals("")) {
				isSuccess = false;
			} else {
				isSuccess = Integer.parseInt(strResult) > 0;
			}
		}
		return isSuccess;
	}

	// 标记为已读
	public static boolean ReadingNotice(int userId, int PostID) { // 把未读改成已读
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("UserID", userId);
		properties.put("PostID", PostID);
		String strResult = Util_webService.call_webService("ReadingNotice",
				properties);
		boolean isSuccess = false;
		if (strResult != null) {
			Log.i("strResult", strResult);
			if (strResult.equals("")) {
				isSuccess = false;
			} else {
				// Same rule as ReplyNotice: any positive integer means the notice was marked, and
				// a non-numeric reply throws.
				isSuccess = Integer.parseInt(strResult) > 0;
			}
		}
		return isSuccess;
	}

	// 未读通知数量
	public static int NotReadNotice(int userId) throws Exception {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("userId", userId);
		String strResult = Util_webService.call_webService("NotReadNotice",
				properties);
		int returnNum = 0;
		if (strResult != null) {
			Log.i("strResult", strResult);
			// A null reply yields 0, and a non-numeric reply throws NumberFormatException, which
			// the throws clause lets through.
			returnNum = Integer.parseInt(strResult);
		}
		return returnNum;
	}
}
