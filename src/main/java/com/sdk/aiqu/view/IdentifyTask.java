/*
 * Sends an identity check off the UI thread and applies the answer on it. doInBackground builds a
 * JSON body from the logged-in account name on the shared user info plus the entered real name and
 * ID number, then passes it to GetDataImpl.identify. onPostExecute reads the returned ResultCode.
 * On code 1 it stores the age on the shared user info and closes both the identity dialog and the
 * time-out dialog. Any other code only shows the returned message and leaves both dialogs open.
 */
package com.sdk.aiqu.view;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.json.JSONException;
import org.json.JSONObject;

class IdentifyTask extends AsyncTask<Void, Void, ResultCode> {
    String username;
    String id;
    IdentifyClickListener identifyListener;

    IdentifyTask(IdentifyClickListener identifyListener, String username, String id) {
        this.identifyListener = identifyListener;
        this.username = username;
        this.id = id;
    }

    @Override
    protected ResultCode doInBackground(Void... voids) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i", WancmsSDKAppService.userinfo.username);
            jsonObject.put("r", username);
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The context comes through the click listener's reference to the time-out dialog, so that
        // dialog must still hold it when this runs.
        GetDataImpl getDataImpl = GetDataImpl.getInstance(identifyListener.dialogListener.outTimeDialog.mContext);
        ResultCode resultCode = getDataImpl.identify(jsonObject.toString());
        return resultCode;
    }

    @Override
    protected void onPostExecute(ResultCode resultCode) {
        super.onPostExecute(resultCode);
        if (resultCode.code == 1) {
            // A null or empty age is replaced with "-1", so the user info never keeps an empty age
            // after a success.
            if (!TextUtils.isEmpty(resultCode.age)) {
                WancmsSDKAppService.userinfo.age = resultCode.age;
            } else {
                WancmsSDKAppService.userinfo.age = "-1";
            }
            Toast.makeText(identifyListener.dialogListener.outTimeDialog.mContext, resultCode.data, Toast.LENGTH_SHORT).show();
            // The identity dialog closes before the time-out dialog that opened it.
            identifyListener.identifyDialog.dismiss();
            identifyListener.dialogListener.outTimeDialog.dismiss();

        } else {
            Toast.makeText(identifyListener.dialogListener.outTimeDialog.mContext, resultCode.data, Toast.LENGTH_SHORT).show();
        }

    }
}
