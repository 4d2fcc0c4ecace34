/*
 * Sends a caller-built jsonData string to the WorkBill_Add operation and reports success as a
 * boolean.
 */
package com.peltera.wqt.serverInterface;

import android.util.Log;

import com.peltera.wqt.util.Util_webService;

import java.util.HashMap;

public class Server_worksheet {
	public static boolean WorkBill_Add(String jsonData) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("jsonData", jsonData);
		String strResult = Util_webService.call_webService("WorkBill_Add",
				params);
		boolean result = false;
		if (strResult != null) {
			Log.i("strResult", strResult);
			// A reply of "true" in any case gives true; any other reply, or no reply, gives false.
			result = Boolean.parseBoolean(strResult);
		}
		return result;
	}
}
