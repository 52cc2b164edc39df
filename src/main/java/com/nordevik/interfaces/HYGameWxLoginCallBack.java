package com.nordevik.interfaces;

/**
 * Result of a WeChat authorisation: the code to sign in with, or why it failed.
 */
public interface HYGameWxLoginCallBack {
    /**
     * code is the authorisation code from WeChat's SendAuth.Resp.
     */
    void onLoginSuccess(String code);

    void onLoginFail(String msg);
}
