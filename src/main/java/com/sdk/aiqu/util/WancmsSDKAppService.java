/*
 * Shared SDK state. Static fields hold the user, the ids, device data and anti-addiction settings
 * that other classes read directly. The singleton instance holds only a sub-account switch:
 * setLoginUser stores it, and fb then passes it to the game's login callback.
 */
package com.sdk.aiqu.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sdk.aiqu.domain.LoginTimeStampInfo;
import com.sdk.aiqu.domain.LogincallBack;
import com.sdk.aiqu.domain.WancmsUserInfo;
import com.sdk.aiqu.ui.NormalLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 共享状态
 */
public class WancmsSDKAppService {
	private static WancmsSDKAppService instance;

	public static WancmsUserInfo userinfo = new WancmsUserInfo();
	/** 登录/退出时间记录，防沉迷计时用 */
	public static List<LoginTimeStampInfo> timeStampInfoList = new ArrayList<LoginTimeStampInfo>();
	public static String agentid;
	public static String gameid;
	public static String appid;
	public static AppUtil.DeviceData dm;
	/** "1" 为节假日 */
	public static String holiday;
	/** 非节假日可在线时长（秒），由服务器 cmtime 更新 */
	public static int out_time = 90 * 60;
	public static double ttb;
	public static double djq;
	public static double flb;
	public static int money_num;
	public static boolean isLogin = false;
	public static boolean sms_flag = true;

	public static synchronized WancmsSDKAppService getInstance() {
		if (instance == null) {
			instance = new WancmsSDKAppService();
		}
		return instance;
	}

	/** 会员中心切换到的小号：用户名和签名，及切换的时间（秒） */
	private LogincallBack loginUser;

	/**
	 * 切换小号：json 为 {cpsname, username, sign, gameid}
	 */
	public void setLoginUser(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			// username is required; sign falls back to "" through optString. The time is in
			// seconds, and a parse failure keeps any earlier loginUser.
			loginUser = new LogincallBack(jo.getString("username"), System.currentTimeMillis() / 1000, jo.optString("sign"));
			userinfo.trumpetusername = loginUser.username;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把切换到的小号交给游戏的登录回调，如同重新登录了这个小号；会员中心随之关闭
	 */
	public void fb(Context context) {
		// Does nothing until setLoginUser has succeeded at least once.
		if (loginUser == null) {
			return;
		}
		if (NormalLoginActivity.onLoginListener != null) {
			NormalLoginActivity.onLoginListener.loginSuccess(loginUser);
		} else {
			Toast.makeText(context, "登录回调onLoginListener为空", Toast.LENGTH_SHORT).show();
		}
		// The activity is closed even when the callback is missing and only the toast was shown.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
