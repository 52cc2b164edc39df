/*
 * The activity WeChat opens in the game's package after a sign-in request. It builds an API for
 * the app id held in the manifest meta-data GGOD_WX_APPID, hands the incoming intent to it, and
 * closes at once. A successful authorisation sends its code to the WeChat login callback
 * registered with HYGameImp. A failure sends WeChat's error text instead.
 */
package com.evnonor.aiqu.wxapi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nordevik.interfaces.HYGameWxLoginCallBack;
import com.nordevik.utils.HYGameImp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity WeChat calls back in the game's package after a sign-in request: it hands the
 * authorisation code, or the reason there is none, to the nordevik SDK's WeChat login callback.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when the package lookup fails; the API is then created with a null app id.
        String appId = null;
        try {
            appId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("GGOD_WX_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, false);
        // Passes the WeChat result carried in the intent to this handler's onReq or onResp.
        api.handleIntent(getIntent(), this);
        // The activity has no screen of its own and closes right after handling the intent.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        HYGameWxLoginCallBack cb = HYGameImp.instance() == null ? null : HYGameImp.instance().getHYGameWxLoginCb();
        // Nothing is reported when no callback is registered, or when the response is not an
        // authorisation response.
        if (cb == null || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            cb.onLoginSuccess(((SendAuth.Resp) resp).code);
        } else {
            // When WeChat gives no error text, a fixed message is reported instead.
            cb.onLoginFail(resp.errStr != null ? resp.errStr : "微信授权失败");
        }
    }
}
