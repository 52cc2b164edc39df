/*
 * Init result a channel container reports; failures carry a code, a message and extra data.
 */
package com.gartavia.callback;

public interface OnInitCallBack {

    void onInitSuccess(String msg);

    void onInitFailed(String code, String msg, String extra);
}
