package com.gartavia.callback;

/**
 * The result of IContainer.doChannelShiMing.
 */
public interface OnShiMingCallBack {

    /** "success" or "fail". */
    void onShiMingResult(String result);
}
