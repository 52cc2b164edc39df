package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Stand-in for the xUtils library's log helper (not served by Maven Central): only the members the
 * SDK calls, each writing to android.util.Log.
 */
public class LogUtils {
    /**
     * A fixed tag here, whereas xUtils builds each log tag from the calling class and method.
     */
    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
