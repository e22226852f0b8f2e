package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download database: "installed" holds one row per installed game, "dl_failed" the downloads
 * that ended in an error.
 */
final class DownloadDBHelper extends SQLiteOpenHelper {

    DownloadDBHelper(Context context, String name) {
        // Schema version 1 with an empty onUpgrade: changing the tables needs a new version and
        // its own migration.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the app id. The primary key lets replace() overwrite a reinstalled game's row
        // instead of adding a second.
        db.execSQL("CREATE TABLE installed (id TEXT PRIMARY KEY, name TEXT, icon_path TEXT, version_code TEXT)");
        db.execSQL("CREATE TABLE dl_failed (id TEXT PRIMARY KEY, title TEXT, developer TEXT, category TEXT, size INTEGER, arg1 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
