package com.nordevik.interfaces;

/**
 * Result of the real-name check screen.
 */
public interface HYGameSmrzResult {
    void onSuccess(String msg);

    /**
     * A failure reports a numeric type, not a message.
     */
    void onFailed(int failType);
}
