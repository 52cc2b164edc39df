/*
 * Keeps the device's saved accounts as one JSON array of {username, password} objects under a
 * single SharedPreferences key, newest first. Every read and write runs under one static lock and
 * re-reads the stored text, so separate instances stay consistent. save rebuilds the array with
 * the given account at the front. getAccountList and getSavedUser turn the stored entries into
 * WancmsUserInfo objects. The other public methods are aliases of save, isExist and delete.
 */
package com.sdk.aiqu.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sdk.aiqu.domain.WancmsUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的账号（账号、密码），最新的在前；登录、注册、账号列表和自动登录共用这一份
 */
public class AccountStore {
	/**
	 * Static because getInstance returns a new object on every call. Every instance works on the
	 * same preferences file, so the lock has to be shared by all of them for the read-modify-write
	 * in save and delete to stay whole.
	 */
	private static final Object LOCK = new Object();
	private static final String KEY = "accounts";
	private final SharedPreferences preferences;

	private AccountStore(Context context) {
		preferences = context.getSharedPreferences("aiqu_accounts", Context.MODE_PRIVATE);
	}

	public static AccountStore getInstance(Context context) {
		return new AccountStore(context);
	}

	/**
	 * A missing key gives "[]", which is an empty list. Stored text that will not parse also gives
	 * an empty array, so the next save replaces it with a fresh list.
	 */
	private JSONArray read() {
		try {
			return new JSONArray(preferences.getString(KEY, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * Linear scan by exact username match; returns -1 when the name is absent. Usernames are
	 * unique in the array because save removes any earlier entry before adding.
	 */
	private int indexOf(JSONArray accounts, String username) {
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.optJSONObject(i).optString("username").equals(username)) {
				return i;
			}
		}
		return -1;
	}

	/** 保存为最新的账号；已有的账号换成新密码并移到最前。账号为空时不保存 */
	public void save(String username, String password) {
		if (TextUtils.isEmpty(username)) {
			return;
		}
		synchronized (LOCK) {
			JSONArray accounts = read();
			int index = indexOf(accounts, username);
			if (index >= 0) {
				// The old entry is taken out here so the account appears only once once it is
				// re-added at the front.
				accounts.remove(index);
			}
			// A new array is built because JSONArray cannot insert at index 0. The new entry is
			// put first, then the old order is copied behind it. Example: stored [b, a], save(a)
			// gives [a, b].
			JSONArray saved = new JSONArray();
			try {
				// A null password is stored as "", so later optString reads return "" rather than
				// the text "null".
				saved.put(new JSONObject().put("username", username).put("password", password == null ? "" : password));
			} catch (JSONException e) {
				return;
			}
			for (int i = 0; i < accounts.length(); i++) {
				saved.put(accounts.opt(i));
			}
			// commit writes synchronously, so a read made right after this call sees the new list.
			preferences.edit().putString(KEY, saved.toString()).commit();
		}
	}

	public void saveAccount(String username, String password) {
		save(username, password);
	}

	public boolean isExist(String username) {
		synchronized (LOCK) {
			return indexOf(read(), username) >= 0;
		}
	}

	public boolean hasAccount(String username) {
		return isExist(username);
	}

	public void delete(String username) {
		synchronized (LOCK) {
			JSONArray accounts = read();
			int index = indexOf(accounts, username);
			if (index >= 0) {
				accounts.remove(index);
				// Writes back only when something was removed; deleting an unknown name leaves
				// storage untouched.
				preferences.edit().putString(KEY, accounts.toString()).commit();
			}
		}
	}

	public void deleteAccount(String username) {
		delete(username);
	}

	public void remove(String username) {
		delete(username);
	}

	/** 所有账号，最新的在前；每次都是新的列表 */
	public List getAccountList() {
		// Each call builds fresh WancmsUserInfo objects. Changing them does not touch storage
		// until save is called.
		List<WancmsUserInfo> list = new ArrayList<WancmsUserInfo>();
		synchronized (LOCK) {
			JSONArray accounts = read();
			for (int i = 0; i < accounts.length(); i++) {
				WancmsUserInfo user = new WancmsUserInfo();
				user.username = accounts.optJSONObject(i).optString("username");
				user.password = accounts.optJSONObject(i).optString("password");
				list.add(user);
			}
		}
		return list;
	}

	/** 最近保存的账号；没有时账号、密码为空 */
	public WancmsUserInfo getSavedUser() {
		List list = getAccountList();
		// With no saved accounts this returns a new WancmsUserInfo whose username and password are
		// null.
		return list.isEmpty() ? new WancmsUserInfo() : (WancmsUserInfo) list.get(0);
	}

	public WancmsUserInfo getAccountRecord() {
		return getSavedUser();
	}
}
