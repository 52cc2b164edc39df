package com.gartavia.callback;

import com.gartavia.utils.ChannelUserInfo;

/** Login results; a channel whose logout keeps no callback of its own reports it here too. */
public interface OnChannelLoginCallback {

    /**
     * Fields the channel did not fill in arrive as null.
     */
    void onLoginSuccess(ChannelUserInfo info);

    void onLoginFailed(String code, String msg, String extra);

    void onLogoutSuccess(String msg);
}
