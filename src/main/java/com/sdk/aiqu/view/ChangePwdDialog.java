/*
 * Changes the signed-in user's password. The sure button checks the three fields in order and
 * stops at the first failure, then changePwd sends the user name, old password and new password as
 * JSON from a background thread. If the server answers with code 1, the in-memory user info takes
 * the new password and the dialog closes; with any other code it stays open.
 */
package com.sdk.aiqu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.aiqu.account.AccountStore;
import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码：原密码和两次新密码，改好后保存的账号也换成新密码
 */
public class ChangePwdDialog extends AlertDialog {
	private final Context context;

	public ChangePwdDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(context, "layout", "wancms_dialog_change_pwd"));
		final EditText etOld = (EditText) findViewById(MResource.getIdByName(context, "id", "et_old_pwd"));
		final EditText etNew = (EditText) findViewById(MResource.getIdByName(context, "id", "et_new_pwd"));
		final EditText etRe = (EditText) findViewById(MResource.getIdByName(context, "id", "et_repwd"));
		findViewById(MResource.getIdByName(context, "id", "btn_sure")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd = etOld.getText().toString().trim();
				String newPwd = etNew.getText().toString().trim();
				// The old password is only checked for being non-empty; the server decides whether
				// it is right.
				if (oldPwd.equals("")) {
					Toast.makeText(context, "请输入原密码", Toast.LENGTH_SHORT).show();
				} else if (!newPwd.matches("[A-Za-z0-9]{6,12}")) {
					Toast.makeText(context, "密码只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
				} else if (!newPwd.equals(etRe.getText().toString().trim())) {
					Toast.makeText(context, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					changePwd(oldPwd, newPwd);
				}
			}
		});
	}

	private void changePwd(final String oldPwd, final String newPwd) {
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("i", WancmsSDKAppService.userinfo.username);
					jo.put("p", oldPwd);
					jo.put("np", newPwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(context).changePwd(jo.toString());
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				// The server's message is shown for success and failure alike.
				Toast.makeText(context, result.data, Toast.LENGTH_SHORT).show();
				if (result.code == 1) {
					WancmsSDKAppService.userinfo.password = newPwd;
					AccountStore store = AccountStore.getInstance(context);
					// Only an account that is already saved gets updated, so a user who never
					// saved a password does not get one saved now.
					if (store.isExist(WancmsSDKAppService.userinfo.username)) {
						store.save(WancmsSDKAppService.userinfo.username, newPwd);
					}
					dismiss();
				}
			}
		}.execute();
	}
}
