package com.nordevik.interfaces;

/**
 * Body of a server reply, handed over on the UI thread.
 */
public interface HYGameWebResult {
    /**
     * Because it runs on the UI thread, it may update views directly.
     */
    void result(String body);
}
