package com.nordevik.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * Opens the account database at {@code <external storage>/sjsdk/sjsdk.db}, the file UserDBManager
 * checks for; UserDBManager creates and migrates its tables itself.
 */
public class SJBaseDbHelper extends SQLiteOpenHelper {

    public SJBaseDbHelper(Context context) {
        // At version 1, with empty onCreate and onUpgrade, this helper creates no tables. Raising
        // the version runs only the empty onUpgrade.
        super(context, path(), null, 1);
    }

    private static String path() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk");
        // The result of mkdirs is not checked. If the directory does not exist, the failure shows
        // only when the database is first opened.
        dir.mkdirs();
        return new File(dir, "sjsdk.db").getAbsolutePath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
