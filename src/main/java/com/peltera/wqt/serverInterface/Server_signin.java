/*
 * Wraps the sign-in calls. Three upload methods send sign-in data and split the reply on "&" into
 * a String array, returning null when there is no reply. GetSigninList fetches the sign-in history
 * and passes the XML reply to findAll. findAll builds one Model_signinHistory per Table element
 * and reformats the CreateTime text. Parse errors are caught in GetSigninList, which then returns
 * an empty list.
 */
package com.peltera.wqt.serverInterface;

import android.util.Log;
import android.util.Xml;

import com.peltera.wqt.model.Model_signinHistory;
import com.peltera.wqt.util.Util_File;
import com.peltera.wqt.util.Util_webService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class Server_signin {
	/**
	 * 上传静态签到
	 */
	public static String[] SavePost_sigin(int UserId,int CustomerID,String Add, String Lat,
			String Lng, String photo, String soundPath) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", UserId);
		params.put("ClientId", CustomerID);
		params.put("Address", Add);
		params.put("ClientId", CustomerID);
		params.put("Lat", Lat);
		params.put("Lng", Lng);
		// Photo and sound are added only for non-empty paths, with their file contents taken from
		// Util_File.fisToStr.
		if (photo != null && photo.length() > 0)
			params.put("photo", Util_File.fisToStr(photo));
		if (soundPath != null && soundPath.length() > 0)
			params.put("record", Util_File.fisToStr(soundPath));

		String strResult = Util_webService.call_webService("PostSaveSign",
				params);
		String[] result = null;
		if (strResult != null) {
			Log.i("strResult", strResult);
			// String.split drops trailing empty fields, so "1&" gives ["1"] and a reply without
			// "&" gives a one-element array. Callers must still handle the null returned when
			// there is no reply.
			result = strResult.split("&");
		}
		return result;
	}

	/**
	 * Handles the reply like SavePost_sigin, but sends the caller-built jsonData as its only
	 * parameter.
	 */
	public static String[] evectionSignin(String jsonData) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("jsonData", jsonData);

		String strResult = Util_webService.call_webService(
				"BusinessTrip_AddSignIn", params);
		String[] result = null;
		if (strResult != null) {
			Log.i("strResult", strResult);
			result = strResult.split("&");
		}
		return result;
	}

	/**
	 * Identical to evectionSignin except for the operation name Attendance_Add.
	 */
	public static String[] attendanceSignin(String jsonData) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("jsonData", jsonData);

		String strResult = Util_webService.call_webService("Attendance_Add",
				params);
		String[] result = null;
		if (strResult != null) {
			Log.i("strResult", strResult);
			result = strResult.split("&");
		}
		return result;
	}

	public static ArrayList<Model_signinHistory> GetSigninList(int userId,
			int CustomerId, int pageIndex, int pageSize) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", userId);
		params.put("ClientId", CustomerId);
		params.put("PageIndex", pageIndex);
		params.put("PageSize", pageSize);
		String strResult = Util_webService.call_webService(
				"GetSigninList_ByUserid", params);
		ArrayList<Model_signinHistory> list = new ArrayList<Model_signinHistory>();
		if (strResult != null) {
			Log.i("strResult", strResult);
			try {
				list = findAll(new ByteArrayInputStream(strResult.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Creates a Model_signinHistory at each Table start tag, fills it from the recognised child
	 * tags, and appends it at the Table end tag. A field tag outside a Table throws
	 * NullPointerException.
	 */
	private static ArrayList<Model_signinHistory> findAll(InputStream in)
			throws Exception {
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(in, "UTF-8"); // 设置输入流 并指明编码方式
		ArrayList<Model_signinHistory> list = new ArrayList<Model_signinHistory>();
		Model_signinHistory signinItem = null;
		int eventType = parser.getEventType(); // 产生第一个事件
		String tempStr;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("Table".equals(parser.getName())) {
					signinItem = new Model_signinHistory();
				} else if ("CreateTime".equals(parser.getName())) {
					tempStr = parser.nextText();
					// Keeps the text before the first "+" and replaces each "T" with a space, so
					// "DDTHH:MM:SS+08:00" becomes "DD HH:MM:SS". Text with no "+" makes
					// substring(0, -1) throw StringIndexOutOfBoundsException, which ends the
					// parse, and GetSigninList then returns an empty list.
					String time = tempStr.substring(0, tempStr.indexOf("+"));
					time = time.replace("T", " ");
					signinItem.siginTime = time;
				} else if ("Name".equals(parser.getName())) {
					signinItem.siginCustomer = parser.nextText();
				} else if ("Address".equals(parser.getName())) {
					signinItem.siginAddress = parser.nextText();
				} else if ("Photo".equals(parser.getName())) {
					signinItem.imageUrl = parser.nextText();
				} else if ("Recording".equals(parser.getName())) {
					signinItem.soundRecordUrl = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				if ("Table".equals(parser.getName())) {
					list.add(signinItem);
					signinItem = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return list;
	}
}
