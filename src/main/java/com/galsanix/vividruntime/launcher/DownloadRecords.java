/*
 * Reads and writes the download database through static helpers. Each call opens it with a fresh
 * DownloadDBHelper, performs one query or write, and closes it in a finally block, so no
 * connection outlives a call. Rows of "installed" become ShortcutInfo objects through readRecord.
 * Both tables are written with replace, so a repeated id overwrites its row rather than adding
 * one.
 */
package com.galsanix.vividruntime.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The installed games and the failed downloads, kept in DownloadDBHelper's database.
 */
public final class DownloadRecords {
    /**
     * Order matters: readRecord reads these columns by position 0 to 3.
     */
    private static final String[] RECORD_COLUMNS = { "id", "name", "icon_path", "version_code" };

    private DownloadRecords() {
    }

    public static String getDatabaseName(Context context) {
        // A package named pkg gives pkg.download.db.
        return context.getPackageName() + ".download.db";
    }

    private static SQLiteDatabase open(Context context) {
        // The first open creates both tables through DownloadDBHelper.onCreate.
        return new DownloadDBHelper(context, getDatabaseName(context)).getWritableDatabase();
    }

    public static int countRecords(Context context) {
        SQLiteDatabase db = open(context);
        try {
            // The long count is narrowed to int.
            return (int)DatabaseUtils.queryNumEntries(db, "installed");
        } finally {
            db.close();
        }
    }

    /** The record at index in the order of installation, or null. */
    public static ShortcutInfo getRecord(Context context, int index) {
        SQLiteDatabase db = open(context);
        try {
            // Sorting by rowid follows insertion; a replaced row is deleted and inserted again, so
            // a reinstalled game usually moves to the end.
            Cursor cursor = db.query("installed", RECORD_COLUMNS, null, null, null, null, "rowid");
            try {
                // moveToPosition fails for a negative index or one past the end, e.g. index 3 of
                // three rows, giving null.
                return cursor.moveToPosition(index) ? readRecord(cursor) : null;
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
    }

    /** The record of appId, or null when the game is not installed. */
    public static ShortcutInfo findRecord(Context context, String appId) {
        SQLiteDatabase db = open(context);
        try {
            Cursor cursor = db.query("installed", RECORD_COLUMNS, "id=?", new String[] { appId }, null, null, null);
            try {
                // id is the primary key, so at most one row matches.
                return cursor.moveToFirst() ? readRecord(cursor) : null;
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
    }

    private static ShortcutInfo readRecord(Cursor cursor) {
        ShortcutInfo info = new ShortcutInfo();
        info.appId = cursor.getString(0);
        info.name = cursor.getString(1);
        info.iconPath = cursor.getString(2);
        info.versionCode = cursor.getString(3);
        return info;
    }

    /** Records (or replaces) an installed game. */
    static void addRecord(Context context, String appId, String name, String iconPath, String versionCode) {
        ContentValues values = new ContentValues();
        values.put("id", appId);
        values.put("name", name);
        values.put("icon_path", iconPath);
        values.put("version_code", versionCode);
        SQLiteDatabase db = open(context);
        try {
            db.replace("installed", null, values);
        } finally {
            db.close();
        }
    }

    static void deleteRecord(Context context, String appId) {
        SQLiteDatabase db = open(context);
        try {
            // Deleting an id that is not recorded changes nothing.
            db.delete("installed", "id=?", new String[] { appId });
        } finally {
            db.close();
        }
    }

    /** Records a download that ended in an error; size is the received size in KB. */
    public static void recordFailedDownload(Context context, String id, String title, String developer,
            String category, long size, String arg1) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("developer", developer);
        values.put("category", category);
        values.put("size", size);
        values.put("arg1", arg1);
        SQLiteDatabase db = open(context);
        try {
            // A second failure of the same id replaces the earlier row.
            db.replace("dl_failed", null, values);
        } finally {
            db.close();
        }
    }
}
