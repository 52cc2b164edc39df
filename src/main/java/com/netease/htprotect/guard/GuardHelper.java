package com.netease.htprotect.guard;

import android.content.Context;

/**
 * Keeps, in the app's preferences, whether its guard service said it is enabled.
 */
public class GuardHelper {
    public static final String PREFS_NAME = "htprotect_guard";
    public static final String KEY_ENABLED = "guard_service_enabled";

    /**
     * This class only sets the flag to true and never clears it.
     */
    public static void onServiceEnabled(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, true).apply();
    }
}
