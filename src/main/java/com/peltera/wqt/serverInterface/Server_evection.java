/*
 * Business-trip web-service calls. evectionApply sends the applicant's id, name, account id and a
 * JSON payload, then splits the "&"-joined reply. BusinessTrip_GetByUserId fetches one page of the
 * user's applications as a JSON array. It maps each record to a Model_evectionApply, converting
 * dates with Util_str.parseJsonDate and the check-status code through BaseApp.apply_status. A null
 * reply gives a one-element array or an empty list, and malformed JSON or a missing key throws
 * JSONException.
 */
package com.peltera.wqt.serverInterface;

import android.util.Log;

import com.peltera.wqt.model.Model_evectionApply;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.Util_str;
import com.peltera.wqt.util.Util_webService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 出差申请接口
public class Server_evection {
	// 提交出差申请
	public static String[] evectionApply(int userId, String userName,
			int AccountId, String jsonData) {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("userId", userId);
		properties.put("userName", userName);
		properties.put("AccountId", AccountId);
		properties.put("jsonData", jsonData);
		String strResult = Util_webService.call_webService("BusinessTrip_Add",
				properties);
		if (strResult != null)
			Log.i("strResult", strResult);
		// The reply is a string of fields joined by "&". A reply with no "&" comes back as a
		// one-element array, and so does a failed call, holding null.
		return strResult == null ? new String[1] : strResult.split("&");
	}

	// 查询出差申请单
	public static ArrayList<Model_evectionApply> BusinessTrip_GetByUserId(int userId,
			int pageIndex, int pageSize) throws JSONException {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("UserId", userId);
		properties.put("PageIndex", pageIndex);
		properties.put("PageSize", pageSize);
		String strResult = Util_webService.call_webService(
				"BusinessTrip_GetByUserId", properties);
		ArrayList<Model_evectionApply> list = new ArrayList<Model_evectionApply>();
		if (strResult != null) {
			Log.i("strResult", "server" + strResult);
			// The reply must be a JSON array, and each element is cast to an object in the loop.
			JSONArray jsonArray = new JSONArray(strResult);
			for (int i = 0; i < jsonArray.length(); i++) {
				Model_evectionApply evectionApply = new Model_evectionApply();
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				// Every key read below is required; getString or getInt throws if one is missing,
				// so a single bad record fails the whole page.
				evectionApply.startPlace = jsonObj.getString("StartAddress");
				evectionApply.endPlace = jsonObj.getString("EndAddress");
				evectionApply.startTime = Util_str.parseJsonDate(jsonObj
						.getString("StartDate"));
				evectionApply.endTime = Util_str.parseJsonDate(jsonObj
						.getString("EndDate"));
				evectionApply.applyTime = Util_str.parseJsonDate(jsonObj
						.getString("ApplyTime"));
				evectionApply.applyPerson = jsonObj.getString("UserName");
				evectionApply.reason = jsonObj.getString("Reason");
				// The model keeps the entry BaseApp.apply_status returns for the code, not the
				// number itself.
				evectionApply.status = BaseApp.apply_status.get(jsonObj
						.getInt("CheckStatus"));
				list.add(evectionApply);
			}
		}
		return list;
	}
}
