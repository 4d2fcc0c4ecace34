/*
 * Application object that keeps the signed-in user across restarts: setUserModel writes the user's
 * four fields to the MyConstant.PREFS_NAME preferences, and onCreate reads them back if a UserId
 * was ever saved, otherwise getUserModel returns null. It also publishes itself through the static
 * instance and holds label lists whose positions are numeric codes.
 */
package com.peltera.wqt.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.peltera.wqt.model.Model_user;

import java.util.Arrays;
import java.util.List;

public class BaseApp extends Application {
	public static BaseApp instance;
	public static BMapManager mBMapMan = null;

	/** 任务类型，下标即发给服务器的类型编号 */
	public static List<String> task_type = Arrays.asList("日常拜访", "销售跟进",
			"售后服务", "货款催收", "其他");
	/** 工作计划标题 */
	public static List<String> plan_title = Arrays.asList("日计划", "周计划", "月计划");
	/** 费用类型，下标即 UsageType */
	public static List<String> cost_type = Arrays.asList("交通费", "餐饮费", "住宿费",
			"通讯费", "招待费", "其他");
	/** 审批状态，下标即 CheckStatus：领导审核 0 不通过，1 通过；新申请为 2 */
	public static List<String> apply_status = Arrays.asList("审批未通过", "审批通过",
			"待审批");

	private Model_user userModel;

	public BaseApp() {
		// Set in the constructor so static helpers such as Util_view.getScreenWidth can reach
		// resources once the application object exists.
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 设备绑定到上次登录的用户
		SharedPreferences prefs = getSharedPreferences(MyConstant.PREFS_NAME, MODE_PRIVATE);
		// Only the presence of UserId is checked; any other missing field falls back to 0 or an
		// empty string.
		if (prefs.contains("UserId")) {
			userModel = new Model_user();
			userModel.UserId = prefs.getInt("UserId", 0);
			userModel.UserName = prefs.getString("UserName", "");
			userModel.AccountID = prefs.getInt("AccountID", 0);
			userModel.UserType = prefs.getInt("UserType", 0);
		}
	}

	public Model_user getUserModel() {
		return userModel;
	}

	/** 登录成功后保存用户 */
	public void setUserModel(Model_user user) {
		userModel = user;
		getSharedPreferences(MyConstant.PREFS_NAME, MODE_PRIVATE).edit()
				.putInt("UserId", user.UserId)
				.putString("UserName", user.UserName)
				.putInt("AccountID", user.AccountID)
				.putInt("UserType", user.UserType).commit();
	}

	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.e("BaseApp", "map network error " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.e("BaseApp", "map key error " + iError);
		}
	}
}
