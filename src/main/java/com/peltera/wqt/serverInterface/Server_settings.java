/*
 * Sends a password change request and returns the server's numeric reply, or 0 when there is no
 * reply.
 */
package com.peltera.wqt.serverInterface;

import android.util.Log;

import com.peltera.wqt.util.Util_webService;

import java.util.HashMap;

public class Server_settings {

	public static int Password_Edit(int userId, String oldPwd, String NewPwd) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", userId);
		params.put("OldPwd", oldPwd);
		params.put("NewPwd", NewPwd);
		String strResult = Util_webService.call_webService("Password_Edit",
				params);
		if (strResult != null) {
			Log.i("strResult", strResult);
		}
		// A non-numeric reply, including one with surrounding whitespace, makes Integer.parseInt
		// throw NumberFormatException to the caller.
		return strResult !=null ? Integer.parseInt(strResult):0;
	}
}
