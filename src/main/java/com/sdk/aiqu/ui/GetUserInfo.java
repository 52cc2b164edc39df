/*
 * Fetches the box account's profile on a background thread and puts its nickname into the auth
 * screen's tv_nick. The username comes from the activity's "userName" extra, along with the
 * channel and game ids. The task keeps a reference to the activity until it ends.
 */
package com.sdk.aiqu.ui;

import android.os.AsyncTask;

import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权登录界面：取盒子账号的昵称显示出来
 */
public class GetUserInfo extends AsyncTask<Void, Void, ResultCode> {
	private final AppAuthActivity activity;

	public GetUserInfo(AppAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ResultCode doInBackground(Void... params) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cpsname", WancmsSDKAppService.agentid);
			jsonObject.put("username", activity.getIntent().getStringExtra("userName"));
			jsonObject.put("gameid", WancmsSDKAppService.gameid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs on the background thread; the returned ResultCode is handed to onPostExecute on the
		// UI thread.
		return GetDataImpl.getInstance(activity).getUserInfo(jsonObject.toString());
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		// Any code other than 1 leaves the nickname as it was and shows nothing.
		if (result.code == 1) {
			try {
				// Expects data to be a JSON object with user_nicename; if the key is missing, the
				// error is only logged.
				activity.tv_nick.setText(new JSONObject(result.data).getString("user_nicename"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
