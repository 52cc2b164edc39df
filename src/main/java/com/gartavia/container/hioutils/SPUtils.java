/*
 * Reads and writes string settings in one private shared-preferences file named juhe_sp, used by
 * the containers and JuHeUtils.
 */
package com.gartavia.container.hioutils;

import android.content.Context;

/** The containers' own small settings, kept in the app's shared preferences. */
public class SPUtils {
    private static final String FILE_NAME = "juhe_sp";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply writes to disk in the background, but an immediate getString already sees the new
        // value in memory.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
