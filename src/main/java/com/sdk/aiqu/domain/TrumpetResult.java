/*
 * Holds the parsed entries of a sub-account list, one DataBean for each JSON object.
 */
package com.sdk.aiqu.domain;

import org.json.JSONObject;

/**
 * 小号列表结果
 */
public class TrumpetResult {

	/** 一个小号：login_time 为秒的数字文本 */
	public static class DataBean {
		private String nickname;
		private String username;
		private String uid;
		private String login_time;
		private String sign;

		/**
		 * Uses optString, so a missing key becomes "" instead of throwing. A non-string value is
		 * stored as its text form, for example a numeric login_time 100 becomes "100".
		 */
		public DataBean(JSONObject json) {
			nickname = json.optString("nickname");
			username = json.optString("username");
			uid = json.optString("uid");
			login_time = json.optString("login_time");
			sign = json.optString("sign");
		}

		public String getNickname() {
			return nickname;
		}

		public String getUsername() {
			return username;
		}

		public String getUid() {
			return uid;
		}

		public String getLogin_time() {
			return login_time;
		}

		public String getSign() {
			return sign;
		}
	}
}
