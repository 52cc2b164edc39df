/*
 * Asks the server for a phone verification code on a worker thread and reports the outcome on the
 * main thread. The request is built from the shared user info, whose username
 * PhoneRegisterFragment sets to the typed phone number just before calling execute. On code 1 the
 * fragment's code button starts a countdown and a confirmation is shown; on any other code the
 * server's message is shown.
 */
package com.sdk.aiqu.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.util.CountDownTimerUtils;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.json.JSONObject;

class GetIdentifyCodeTask extends AsyncTask<Void,Void,ResultCode> {
    private  PhoneRegisterFragment fragment;

    public GetIdentifyCodeTask(PhoneRegisterFragment phoneRegisterFragment) {
        fragment=phoneRegisterFragment;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        JSONObject object = WancmsSDKAppService.userinfo.buildIdentifyJson();
        return GetDataImpl.getInstance(fragment.mContext).getIdentifyCode(object.toString());
    }

    @Override
    protected void onPostExecute(ResultCode code) {
       super.onPostExecute(code);
       if(code.code==1){
           // 60000 ms counted down in 1000 ms steps gives 60 one-second ticks shown on the
           // fragment's code button.
           CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(fragment.mContext, fragment.btn_get_identifycode, 60000, 1000);
           countDownTimerUtils.start();
           Toast.makeText(fragment.mContext,"获取验证码成功,请查看手机!",Toast.LENGTH_SHORT).show();
       }else{
           // The server's error text, with a fixed fallback when absent.
           Toast.makeText(fragment.mContext,code.msg!=null?code.msg:"参数错误",Toast.LENGTH_SHORT).show();
       }

    }
}
