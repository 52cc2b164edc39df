/*
 * Reports a finished channel logout or account switch with the channel's message.
 */
package com.gartavia.callback;

public interface OnLogoutCallBack {

    void onLogoutSuccess(String msg);
}
