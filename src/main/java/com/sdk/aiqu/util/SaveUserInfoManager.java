/*
 * Reads and writes string settings in the private SharedPreferences file "aiqu_user_info".
 */
package com.sdk.aiqu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录相关的设置
 */
public class SaveUserInfoManager {
	private final SharedPreferences preferences;

	private SaveUserInfoManager(Context context) {
		preferences = context.getSharedPreferences("aiqu_user_info", Context.MODE_PRIVATE);
	}

	/** 设置存在应用的 SharedPreferences 里，每次取用都是同一份 */
	public static SaveUserInfoManager getInstance(Context context) {
		// Each call builds a new wrapper, but all of them read and write the same named
		// preferences file.
		return new SaveUserInfoManager(context);
	}

	/** 没有保存过时为 "" */
	public String get(String key) {
		return preferences.getString(key, "");
	}

	public void save(String key, String value) {
		// apply saves to disk in the background; the new value can be read back at once through
		// get.
		preferences.edit().putString(key, value).apply();
	}
}
