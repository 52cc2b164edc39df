/*
 * Fetches the current user's details in the background and writes them into the PtbActivity that
 * created the task. The ttb value goes into its balance text, and a non-empty avatar URL is loaded
 * with Glide into ivUser, falling back to the bundled user icon. The request carries agentid,
 * username, sign, game id and login time from the static WancmsSDKAppService state. A code other
 * than 1 shows the server message instead.
 */
package com.sdk.aiqu.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoTask extends AsyncTask<Void, Void, ResultCode> {

    final PtbActivity activity;

    UserInfoTask(PtbActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cpsname", WancmsSDKAppService.agentid);
            jsonObject.put("username", WancmsSDKAppService.userinfo.username);
            jsonObject.put("sign", WancmsSDKAppService.userinfo.sign);
            jsonObject.put("gameid", WancmsSDKAppService.gameid);
            jsonObject.put("logintime", WancmsSDKAppService.userinfo.timeStramp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return GetDataImpl.getInstance(activity.mContext).getUserInfo(jsonObject.toString());
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        super.onPostExecute(result);
        // A missing ttb or avatar key throws, is logged and stops the update; when only avatar is
        // missing, the balance has already been written.
        if (result.code == 1) {
            JSONObject json = null;
            try {
                json = new JSONObject(result.data);
                activity.tv_ptb_content.setText(json.getString("ttb"));
                if (!TextUtils.isEmpty(json.getString("avatar"))) {
                    Glide.with(activity.mContext).load(Uri.parse(json.getString("avatar"))).error(MResource.getIdByName(activity.mContext, "drawable", "aiqu_user_icon")).into(activity.ivUser);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity.mContext, result.msg, Toast.LENGTH_SHORT).show();
        }
    }

}
