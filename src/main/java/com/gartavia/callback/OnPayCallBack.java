/*
 * Payment result from the channel; failures carry a code, a message and extra data.
 */
package com.gartavia.callback;

public interface OnPayCallBack {

    void onPaySuccess(String msg);

    void onPayFailed(String code, String msg, String extra);
}
