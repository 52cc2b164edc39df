/*
 * Finds a working server base URL. checkUrlEnable probes the given URLs one after another on a new
 * background thread. It reports exactly once on the activity's UI thread: either the first URL
 * whose server answered, or a failure once the list is used up, which includes an empty list.
 * answers counts any HTTP status below 500 as alive and treats every exception as not answering.
 */
package com.nordevik.tools;

import android.app.Activity;

import com.nordevik.interfaces.HYGameCommonResult;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Finds the first base URL whose server answers, probing them in order off the UI thread.
 */
public class HYGameUrlCheckModel {

    private static HYGameUrlCheckModel instance;

    /**
     * Lazy singleton; synchronized so two threads cannot both create one.
     */
    public static synchronized HYGameUrlCheckModel getInstance() {
        if (instance == null) {
            instance = new HYGameUrlCheckModel();
        }
        return instance;
    }

    /** Reports on the UI thread the first URL (ending in "/") answering below 500, or onFailed. */
    public void checkUrlEnable(final Activity activity, final List<String> urls, final HYGameCommonResult cb) {
        // A fresh thread per call, so two overlapping checks run independently and each reports on
        // its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    // A missing trailing slash is added, so "x" is probed and reported as "x/".
                    final String base = url.endsWith("/") ? url : url + "/";
                    // Probes run in list order; a dead host can cost up to 5 s to connect plus 5 s
                    // to read before the next is tried.
                    if (answers(base)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cb.onSuccess(base);
                            }
                        });
                        // Stops at the first answering URL, so later ones are never probed.
                        return;
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onFailed("no host answers");
                    }
                });
            }
        }).start();
    }

    private static boolean answers(String base) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base).openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            // 404 still counts as answering, while 500 or 503 does not. Opening the response sends
            // the default GET.
            return connection.getResponseCode() < 500;
        } catch (Exception e) {
            // A malformed URL, timeout or refused connection all count as not answering.
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
