/*
 * Holds the current user's profile and doubles as a saved-account record. It also builds the JSON
 * bodies for login, registration and SMS-code requests. Both builders take the game and channel
 * identifiers from the static WancmsSDKAppService fields, so those must be set before either
 * builder is called.
 */
package com.sdk.aiqu.domain;

import android.content.Context;

import com.sdk.aiqu.util.WancmsSDKAppService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前用户信息，也是保存的账号记录
 */
public class WancmsUserInfo {
	public String username;
	public String password;
	/** 渠道图标地址，Uri.parse 用，不能为 null */
	public String channel_img_url = "";
	public String channel_name = "乐游";
	/** 年龄，"-1" 表示未知 */
	public String age = "-1";
	public String img_url;
	public boolean isRz;
	public String phone;
	public String sign;
	/** 登录时间（秒） */
	public String timeStramp;
	public String trumpetusername;
	public String uid;
	/** 未读消息数 */
	public int weidu;
	/** 短信验证码 */
	public String yzm;

	public String getUsername() {
		return username;
	}

	/**
	 * 登录、注册、手机注册的请求参数
	 */
	public JSONObject buildJson(Context context) {
		// JSONObject.put with a null value removes that name, so a field that is still null, such
		// as yzm when no code was entered, is simply left out of the body.
		JSONObject json = new JSONObject();
		try {
			json.put("username", username);
			json.put("password", password);
			json.put("yzm", yzm);
			json.put("cpsname", WancmsSDKAppService.agentid);
			json.put("gameid", WancmsSDKAppService.gameid);
			json.put("appid", WancmsSDKAppService.appid);
			// Sends "" when the device info is not loaded yet, so the key is always present.
			json.put("imei", WancmsSDKAppService.dm == null ? "" : WancmsSDKAppService.dm.imei);
			// Taken from the given Context, so the server sees the host app's package rather than
			// a fixed value.
			json.put("packagename", context.getPackageName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取短信验证码的请求参数，此时 username 中是手机号
	 */
	public JSONObject buildIdentifyJson() {
		JSONObject json = new JSONObject();
		try {
			// The phone number is read from username, so the caller puts the number there before
			// building.
			json.put("phone", username);
			json.put("cpsname", WancmsSDKAppService.agentid);
			json.put("gameid", WancmsSDKAppService.gameid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
