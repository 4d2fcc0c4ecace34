/*
 * Wraps the report-related remote calls. Each public method packs its arguments into a
 * string-keyed map, calls a named operation through Util_webService.call_webService, and turns the
 * string reply into a boolean or a list of Model_report. The list queries share findAll, which
 * streams the XML reply and builds one Model_report per Table element. A null reply gives false or
 * an empty list. Parse failures are caught in each caller, so they also end as an empty list.
 */
package com.peltera.wqt.serverInterface;

import android.util.Log;
import android.util.Xml;

import com.peltera.wqt.model.Model_report;
import com.peltera.wqt.util.Util_File;
import com.peltera.wqt.util.Util_webService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Server_report {
	/**
	 * Returns true only when the reply is exactly "true". Unlike Advise_Add's
	 * Boolean.parseBoolean, a reply of "True" counts as failure here.
	 */
	public static boolean Save_report(int userId, int taskId,int CustomerId, int i_reportType,
			String Title, String Description,String photoPath, String recordPath, int TaskStatus){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("TaskId", taskId);
		params.put("UserID", userId);
		params.put("ClientId", CustomerId);
		params.put("ReportType", i_reportType);
		params.put("Title", Title);
		params.put("Description", Description);
		// A null or empty path leaves the "record" key out of the request entirely rather than
		// sending an empty value; "photo" below works the same way.
		if(recordPath!=null && recordPath.length()>0){
			params.put("record", Util_File.fisToStr(recordPath));
			Log.i("strResult", Util_File.fisToStr(recordPath));
		}
		
		if(photoPath!=null && photoPath.length()>0){
			params.put("photo",  Util_File.fisToStr(photoPath));
			Log.i("strResult", photoPath);
		}
		
		params.put("TaskStatus", TaskStatus);
		String strResult = Util_webService.call_webService("Report_Save",
				params);
		if (strResult != null) {
			Log.i("strResult", strResult);
		}
		return strResult != null && strResult.equals("true");
	}

	/**
	 * Sends the caller-built jsonData string unchanged as the single "jsonData" parameter.
	 */
	public static List<Model_report> ReportList_GetByUserIdAndDatetime(
			String jsonData) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("jsonData", jsonData);
		String strResult = Util_webService.call_webService("ReportList_GetByUserIdAndDatetime",
				params);
		List<Model_report> list = new ArrayList<Model_report>();
		if (strResult != null) {
			Log.i("strResult", strResult);
			try {
				// If findAll throws partway through, list keeps the empty list assigned above, so
				// rows parsed before the error are discarded rather than returned.
				list = findAll(new ByteArrayInputStream(strResult.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Uses the same fetch-and-parse path as ReportList_GetByUserIdAndDatetime; only the operation
	 * name and the paging parameters differ.
	 */
	public static List<Model_report>ReportList_GetByUserId(int userId, int pageIndex, int pageSize){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", userId);
		params.put("PageIndex", pageIndex);
		params.put("PageSize", pageSize);
		
		String strResult = Util_webService.call_webService("ReportList_GetByUserId",
				params);
		List<Model_report> list = new ArrayList<Model_report>();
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
	public static List<Model_report>ReportList_GetByUserIdAndCustomerId(
			int userId, int CustomerId, int pageIndex, int pageSize){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", userId);
		params.put("CustomerId", CustomerId);
		params.put("PageIndex", pageIndex);
		params.put("PageSize", pageSize);
		
		String strResult = Util_webService.call_webService("ReportList_GetByUserIdAndCustomerId",
				params);
		List<Model_report> list = new ArrayList<Model_report>();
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
	 * Walks the pull-parser events. A Table start tag opens a new Model_report, recognised child
	 * tags fill its fields through nextText, and the Table end tag appends it to the list.
	 * Unrecognised tags are skipped.
	 */
	private static List<Model_report> findAll(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(in, "UTF-8"); // 设置输入流 并指明编码方式
		List<Model_report> list = new ArrayList<Model_report>();
		Model_report reportItem = null;
		int eventType = parser.getEventType(); // 产生第一个事件

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {

			case XmlPullParser.START_TAG:
				// Field tags only work inside a Table. One met before the first Table start, or
				// after the end tag resets reportItem to null, throws NullPointerException and
				// aborts the whole parse.
				if ("Table".equals(parser.getName())) {
					reportItem = new Model_report();
				} 
				else if ("ReportTitle".equals(parser.getName())) {
					reportItem.ReportTittle = parser.nextText();
				}
				else if ("CreateTime".equals(parser.getName())) {
					reportItem.reportTime = parser.nextText();
				}
				else if ("ReportCustomer".equals(parser.getName())) {
					reportItem.ReportCustomer = parser.nextText();
				}
				else if ("UserName".equals(parser.getName())) {
					reportItem.salesman = parser.nextText();
				}
				//ReportType
				else if ("ReportType".equals(parser.getName())) {
					reportItem.reportType = parser.nextText();
				}
				else if ("ReportContent".equals(parser.getName())) {
					reportItem.ReportContent = parser.nextText();
				}
				else if ("Photo".equals(parser.getName())) {
					reportItem.imageUrl = parser.nextText();
				}
				else if ("Recording".equals(parser.getName())) {
					reportItem.soundRecordUrl = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				if ("Table".equals(parser.getName())) {
					list.add(reportItem);
					// Setting this to null after the add makes a stray field tag between rows
					// fail, instead of changing the row already in the list.
					reportItem = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return list;
	}
	/**
	 * Follows the same fetch-and-parse path as the other list queries, keyed only by UserId.
	 */
	public static List<Model_report> getReportByDayList(int userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", userId);
		String strResult = Util_webService.call_webService("GetTodayReportList_ByUserId",
				params);
		List<Model_report> list = new ArrayList<Model_report>();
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
	
	public static boolean Advise_Add(String jsonData, String recordPath,
			String photoPath) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("jsonData", jsonData);
		// Uses the capitalised keys "Recording" and "Photo", where Save_report sends lowercase
		// "record" and "photo".
		if(recordPath!=null && recordPath.length()>0){
			params.put("Recording", Util_File.fisToStr(recordPath));
			Log.i("strResult", Util_File.fisToStr(recordPath));
		}
		
		if(photoPath!=null && photoPath.length()>0){
			params.put("Photo",  Util_File.fisToStr(photoPath));
			Log.i("strResult", photoPath);
		}
		
		String strResult = Util_webService.call_webService("Advise_Add", params);
		boolean result=false;
		if (strResult != null) {
			Log.i("strResult", strResult);
			// Boolean.parseBoolean ignores case and returns false for anything else, so a reply
			// such as "1" or "ok" reports failure.
			result= Boolean.parseBoolean(strResult);
		}
		return result;
	}
}
