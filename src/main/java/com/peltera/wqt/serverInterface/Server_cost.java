/*
 * Wraps the expense web-service operations. Each public method puts its arguments into a
 * name-to-value map and passes it with an operation name to Util_webService.call_webService. It
 * then turns the string reply into an array, a boolean or a list of Model_cost. Both list queries
 * for expense applications share parseResult, which reads a JSON array and swaps numeric type and
 * status codes for the entries BaseApp.cost_type and BaseApp.apply_status hold. A null reply gives
 * an empty list or false instead of an error, while malformed JSON or a missing key throws
 * JSONException to the caller.
 */
package com.peltera.wqt.serverInterface;

import android.util.Log;

import com.peltera.wqt.model.Model_cost;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.Util_str;
import com.peltera.wqt.util.Util_webService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server_cost {

	// 费用申请
	public static String[] costApply(String jsonData) {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("jsonData", jsonData);
		String strResult = Util_webService.call_webService("ExpenseApply_Add", properties);	
		if (strResult != null)
			Log.i("strResult", strResult);
		// The reply is a string of fields joined by "&". A reply with no "&" comes back as a
		// one-element array, and so does a failed call, holding null.
		return strResult == null ? new String[1] : strResult.split("&");
	}

	// 我的费用申请页查询
	public static ArrayList<Model_cost> Expense_GetByUserId(int userId,
			int pageIndex, int pageSize) throws JSONException {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("UserId", userId);
		properties.put("PageIndex", pageIndex);
		properties.put("PageSize", pageSize);
		String strResult = Util_webService.call_webService(
				"Expense_GetByUserId", properties);
		ArrayList<Model_cost> list = new ArrayList<Model_cost>();
		if (strResult != null) {
			Log.i("strResult", "server" + strResult);
			// parseResult appends to the list it is given and returns that same list, so the
			// assignment keeps the same object.
			list = parseResult(strResult, list);
		}
		return list;
	}

	// Json解析
	private static ArrayList<Model_cost> parseResult(String strResult,
			ArrayList<Model_cost> list) throws JSONException {
		// The reply must be a top-level JSON array; a JSON object or plain text makes this
		// constructor throw JSONException.
		JSONArray jsonArray = new JSONArray(strResult);
		for (int i = 0; i < jsonArray.length(); i++) {
			Model_cost cost = new Model_cost();
			// Within range opt returns the element, and the cast assumes each element is a JSON
			// object; any other element type throws ClassCastException, which is not covered by
			// the declared JSONException.
			JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
			// getInt and getString throw if a key is absent, so one incomplete record aborts the
			// whole list rather than being skipped.
			cost.id = jsonObj.getInt("ID");
			cost.applySum = jsonObj.getString("TotalMoney");
			String rawtime = jsonObj.getString("ApplyDate");
			cost.applyTime = Util_str.parseJsonDate(rawtime);
			cost.useTime = Util_str.parseJsonDate(jsonObj
					.getString("UsageDate"));
			cost.applyPerson = jsonObj.getString("UserName");
			cost.purpose = jsonObj.getString("UsagePurpose");
			// The numeric code is replaced by whatever BaseApp.cost_type returns for it, so the
			// model keeps the looked-up entry, not the number.
			cost.type = BaseApp.cost_type.get(jsonObj.getInt("UsageType"));
			cost.status = BaseApp.apply_status
					.get(jsonObj.getInt("CheckStatus"));
			cost.applyPerson = jsonObj.getString("UserName");
			list.add(cost);
		}
		return list;
	}

	// 费用申请领导查询
	public static ArrayList<Model_cost> Expense_GetByDepartmentLeaderId(
			int userId) throws JSONException {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("UserId", userId);
		String strResult = Util_webService.call_webService(
				"Expense_GetByDepartmentLeaderId", properties);
		ArrayList<Model_cost> list = new ArrayList<Model_cost>();
		if (strResult != null) {
			Log.i("strResult", "server" + strResult);
			list = parseResult(strResult, list);
		}
		return list;
	}

	// 费用申请审核
	public static boolean Expense_LeaderCheck(int id_costApply, int id_status)
			throws JSONException {
		boolean flag = false;
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("ExpenseId", id_costApply);
		properties.put("ExpenseStatus", id_status);
		String strResult = Util_webService.call_webService(
				"Expense_LeaderCheck", properties);
		if (strResult != null) {
			Log.i("strResult", "server" + strResult);
			// parseBoolean is true only for "true" in any letter case, so a reply such as "1" or
			// "ok" gives false.
			flag = Boolean.parseBoolean(strResult);
		}
		return flag;
	}

	/**
	 * Pages the user's payment records and parses them inline, because these records carry
	 * approval and original amounts plus four usage and money pairs instead of the fields
	 * parseResult reads.
	 */
	public static ArrayList<Model_cost> PayMoney_GetByUserId(int userId,
			int pageIndex, int pageSize) throws JSONException {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("UserId", userId);
		properties.put("PageIndex", pageIndex);
		properties.put("PageSize", pageSize);
		String strResult = Util_webService.call_webService(
				"PayMoney_GetByUserId", properties);
		ArrayList<Model_cost> list = new ArrayList<Model_cost>();
		if (strResult != null) {
			Log.i("strResult", "server" + strResult);
			JSONArray jsonArray = new JSONArray(strResult);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				Model_cost model_cost = new Model_cost();
				model_cost.approvalPerson = jsonObj.getString("UserName");
				model_cost.approvalTime = Util_str.parseJsonDate(jsonObj
						.getString("CreateTime"));
				// getDouble followed by String.valueOf always gives a decimal, so 50 becomes "50.0",
				// unlike applySum above.
				model_cost.approvalSum = String.valueOf(jsonObj.getDouble("ApprovalMoney"));
				model_cost.originalSum = String.valueOf(jsonObj.getDouble("OriginalMoney"));
				model_cost.purpose1 = jsonObj.getString("Usage1");
				model_cost.purpose2 = jsonObj.getString("Usage2");
				model_cost.purpose3 = jsonObj.getString("Usage3");
				model_cost.purpose4 = jsonObj.getString("Usage4");
				// Each of the four money fields is a JSON number turned into text, so a missing or
				// non-numeric value throws JSONException and discards the page.
				model_cost.money1 = String.valueOf(jsonObj.getDouble("Money1"));
				model_cost.money2 = String.valueOf(jsonObj.getDouble("Money2"));
				model_cost.money3 = String.valueOf(jsonObj.getDouble("Money3"));
				model_cost.money4 = String.valueOf(jsonObj.getDouble("Money4"));
				list.add(model_cost);
			}
		}
		return list;
	}
}
