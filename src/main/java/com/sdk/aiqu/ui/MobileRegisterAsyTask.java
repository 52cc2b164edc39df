/*
 * Sends a phone registration on a worker thread and, on success, records the new account and opens
 * the next screen. The request body comes from the shared user info, which the phone register
 * fragment fills with the phone number and code just before calling execute. onPostExecute first
 * hides the progress dialog that the fragment showed. On code 1 it updates saved settings, the
 * account store and the shared session fields before starting the next activity; any other code
 * shows the server's message.
 */
package com.sdk.aiqu.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.sdk.aiqu.account.AccountStore;
import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.util.DialogUtil;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.SaveUserInfoManager;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.json.JSONObject;

class MobileRegisterAsyTask extends AsyncTask<Void, Void, ResultCode> {
    private PhoneRegisterFragment fragment;

    public MobileRegisterAsyTask(PhoneRegisterFragment phoneRegisterFragment) {
        fragment=phoneRegisterFragment;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        JSONObject object = WancmsSDKAppService.userinfo.buildJson(fragment.mContext);
        return GetDataImpl.getInstance(fragment.mContext).mobileRegister(object.toString());
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        super.onPostExecute(result);
        try {
            // Wrapped so that a failure to dismiss the dialog does not stop the result from being
            // handled.
            DialogUtil.dismissDialog();
        } catch (Exception e){
            e.printStackTrace();
        }
        if (result != null) {
            if (result.code == 1) {
                // This must run before username is overwritten below: at this point it still holds
                // the typed phone number, which PhoneRegisterFragment reads back under this key to
                // prefill its field next time.
                SaveUserInfoManager.getInstance(fragment.mContext).save("phone", WancmsSDKAppService.userinfo.username);
                // Value 1 marks a phone login; the normal register task writes 3 to the same key.
                SaveUserInfoManager.getInstance(fragment.mContext).save("login_type", "1");
                WancmsSDKAppService.userinfo.username=result.username;
                WancmsSDKAppService.userinfo.img_url = result.image_url;
                // An existing entry is removed before saving, so the store ends with one record
                // for the name, carrying the password the server returned.
                if (!AccountStore.getInstance(fragment.mContext).isExist(result.username)) {
                    AccountStore.getInstance(fragment.mContext).save(result.username, result.password);
                } else {
                    AccountStore.getInstance(fragment.mContext).remove(result.username);
                    AccountStore.getInstance(fragment.mContext).save(result.username, result.password);
                }
                SaveUserInfoManager.getInstance(fragment.mContext).save("authorized_login_success", "1");
                WancmsSDKAppService.timeStampInfoList.clear();
                // An empty or missing age is stored as -1.
                if (!TextUtils.isEmpty(result.age)) {
                    WancmsSDKAppService.userinfo.age = result.age;
                } else {
                    WancmsSDKAppService.userinfo.age = "-1";
                }
                WancmsSDKAppService.userinfo.img_url = result.image_url;
                WancmsSDKAppService.holiday=result.holiday;
                Intent intent = new Intent(fragment.mContext, TrumpetActivity.class);
                intent.putExtra("isRz",result.rz);
                // Request code 800 identifies this result in the hosting activity; when the user left
                // the screen during the request there is none, and the saved account stays for later.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().startActivityForResult(intent, NormalLoginActivity.REQUEST_LOGIN);
                    fragment.getActivity().overridePendingTransition(MResource.getIdByName(fragment.mContext, "anim", "zoomin"),
                            MResource.getIdByName(fragment.mContext, "anim", "zoomout"));
                }
            } else {
                Toast.makeText(fragment.mContext, result.msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            String str ;
            if (result != null) {
                str = result.msg;
            } else {
                str = "服务器内部错误，请您联系客服";
            }
            Toast.makeText(fragment.mContext, str, Toast.LENGTH_SHORT).show();
        }


    }

}
