/*
 * Stores string settings under unique keys in one SQLite table. open() reports failure with a
 * return code instead of throwing. db stays unset after a -1, so callers must check that code
 * before getSetting or setSetting.
 */
package com.valvovo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * Key/value settings: settings(_id, setting_key UNIQUE, setting_value).
 */
public class SettingsDatabase {

    private final TableOpenHelper helper;
    private SQLiteDatabase db;

    public SettingsDatabase(Context context) {
        helper = new TableOpenHelper(context, "settings.db",
                "CREATE TABLE IF NOT EXISTS settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, setting_key TEXT UNIQUE NOT NULL, setting_value TEXT)");
    }

    /**
     * Returns 0 once the database is open, -1 if it cannot be opened.
     */
    public int open() {
        try {
            db = helper.getWritableDatabase();
            return 0;
        } catch (SQLiteException e) {
            return -1;
        }
    }

    public void close() {
        helper.close();
    }

    public String getSetting(String key, String defaultValue) {
        // The default is returned only when no row exists; a key stored with a null value returns
        // null.
        String value = defaultValue;
        Cursor cursor = db.query("settings", new String[]{"setting_value"}, "setting_key = ?",
                new String[]{key}, null, null, null);
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    public long setSetting(Context context, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("setting_key", key);
        values.put("setting_value", value);
        // Upsert on the unique setting_key: saving the same key twice leaves one row with the
        // later value.
        return db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
