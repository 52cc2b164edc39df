/*
 * Writes SDK log lines to Android's log at info level under one fixed tag.
 */
package com.sdk.aiqu.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "aiqu";

	public static void msg(String msg) {
		Log.i(TAG, msg);
	}
}
