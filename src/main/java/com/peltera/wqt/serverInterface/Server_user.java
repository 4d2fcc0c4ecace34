/*
 * Wraps the user and contact calls. Contact and department lists arrive as JSON arrays and are
 * read with org.json. The login check returns XML and goes through parseXMLResult, which yields at
 * most one Model_user. WQT_AutoUpgrade passes back the trimmed raw reply. getCompanyContacts and
 * getUserModel let parse exceptions reach the caller, while the two department lookups catch them
 * and return the rows already added.
 */
package com.peltera.wqt.serverInterface;

import android.util.Log;
import android.util.Xml;

import com.peltera.wqt.model.Model_user;
import com.peltera.wqt.util.Util_webService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Server_user {
	public static ArrayList<Model_user> getCompanyContacts(int AccountId)
			throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("AccountId", AccountId);
		String strResult = Util_webService.call_webService(
				"AddressBook_GetByAccountId", params);
		ArrayList<Model_user> list = new ArrayList<Model_user>();

		if (strResult != null) {
			Log.i("strResult", strResult);
			// parseResult appends into the list passed in and returns that same list.
			list = parseResult(strResult, list);
		}
		return list;
	}

	public static String WQT_AutoUpgrade() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String result = Util_webService.call_webService("WQT_AutoUpgrade",
				params);
		// Sends no parameters. A null reply stays null rather than becoming an empty string.
		return result == null ? null : result.trim();
	}

	private static ArrayList<Model_user> parseResult(String strResult,
			ArrayList<Model_user> list) throws JSONException {
		JSONArray jsonArray = new JSONArray(strResult);
		for (int i = 0; i < jsonArray.length(); i++) {
			Model_user user = new Model_user();
			JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
			// getString throws JSONException when a key is absent, which ends the loop and
			// propagates out of getCompanyContacts.
			user.UserName = jsonObj.getString("RealName");
			user.phone = jsonObj.getString("CellPhone");
			user.duty = jsonObj.getString("PositionName");
			Log.i("temp", "toString" + user.toString());
			// org.json's getString renders a JSON null as the text "null", so that string is
			// treated like a missing or empty position and replaced by a fixed placeholder label.
			if (user.duty == null || "null".equals(user.duty)
					|| user.duty.equals("")) {
				user.duty = "未指定职位";
			}
			list.add(user);
		}
		return list;
	}

	public static Model_user getUserModel(String UserName, String PassWord)
			throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", UserName);
		params.put("PassWord", PassWord);
		Log.i("strResult", String.valueOf(UserName));
		String strResult = Util_webService.call_webService("CheckUserLogin",
				params);
		Model_user user = null;
		if (strResult != null) {
			Log.i("strResult", strResult);
			// Returns null when there is no reply, and also when the reply holds no Table element.
			user = parseXMLResult(new ByteArrayInputStream(strResult.getBytes()));
		}
		return user;
	}

	/**
	 * Creates a Model_user at each Table start and fills the ID, name, type and account fields
	 * from their tags. If the reply holds several Table elements, the last one created is
	 * returned.
	 */
	private static Model_user parseXMLResult(ByteArrayInputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(in, "UTF-8"); // 设置输入流 并指明编码方式
		Model_user user = null;
		boolean error=false;
		int eventType = parser.getEventType(); // 产生第一个事件

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("Table".equals(parser.getName())) {
					user =  new Model_user();
				} else if ("UserID".equals(parser.getName())) {
					// The integer fields need integer text; otherwise NumberFormatException
					// propagates to getUserModel's caller.
					user.UserId =  Integer.parseInt(parser.nextText());
				} 
				else if ("Username".equals(parser.getName())) {
					user.UserName =  parser.nextText();
					
				} 
				else if ("UserType".equals(parser.getName())) {
					user.UserType =  Integer.parseInt(parser.nextText());
				} 
				else if ("AccountID".equals(parser.getName())) {
					user.AccountID =  Integer.parseInt(parser.nextText());
				} 
				break;
			case XmlPullParser.END_TAG:
				if ("Table".equals(parser.getName())) {
					error= true;
				} 
				break;
			}
			eventType = parser.next();
		}
		return user;

	}
	public static ArrayList<Model_user> GetDepartmentUsers(int userId ){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", userId);
		String strResult = Util_webService.call_webService("GetDepartmentUsers", params);
		ArrayList<Model_user> list = new ArrayList<Model_user>();
		if (strResult != null) {
			Log.i("strResult", strResult);
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(strResult);
				
				// Rows are added as they are read, so a failure at the third element still returns
				// the two users already added.
				for (int i = 0; i < jsonArray.length(); i++) {
					Model_user user = new Model_user();
					JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
					user.UserName = jsonObj.getString("UserName");
					user.UserId = jsonObj.getInt("UserId");
					list.add(user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Parses like GetDepartmentUsers, reading only UserName and UserId, but calls the
	 * Users_GetByLeaderPermission operation.
	 */
	public static ArrayList<Model_user> Users_GetByLeaderPermission(int userId){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", userId);
		String strResult = Util_webService.call_webService("Users_GetByLeaderPermission", params);
		ArrayList<Model_user> list = new ArrayList<Model_user>();
		if (strResult != null) {
			Log.i("strResult", strResult);
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(strResult);
				
				for (int i = 0; i < jsonArray.length(); i++) {
					Model_user user = new Model_user();
					JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
					user.UserName = jsonObj.getString("UserName");
					user.UserId = jsonObj.getInt("UserId");
					list.add(user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
