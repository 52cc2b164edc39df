package com.nordevik.interfaces;

/**
 * Result of an SDK step (host check, login, register).
 */
public interface HYGameCommonResult {
    /**
     * For a host check, data is the working base URL ending in "/".
     */
    void onSuccess(String data);

    void onFailed(String error);
}
