package com.nordevik.interfaces;

import org.json.JSONObject;

/**
 * The game's callback for the SDK's results, registered by HYGameSdk.init.
 */
public interface HYGameCallBack {
    /**
     * Successes carry JSON, and failures carry a code, a message and extra details.
     */
    void onInitSuccess(JSONObject data);

    void onInitFailed(String code, String msg, String extra);

    void onLoginSuccess(JSONObject data);

    void onLoginFailed(String code, String msg, String extra);

    void onLogoutSuccess();

    void onPaySuccess(JSONObject data);

    void onPayFailed(String code, String msg, String extra);
}
