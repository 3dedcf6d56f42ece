/*
 * SQLite store of blacklisted networks keyed by SSID. Call open or openDatabase before any query
 * or change, and close or closeDatabase afterwards; each paired name calls the other.
 */
package com.valvovo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Networks never to prompt for: blacklist(_id, ssid UNIQUE, bssid).
 */
public class BlackListDatabase {

    private final TableOpenHelper helper;
    private SQLiteDatabase db;

    public BlackListDatabase(Context context) {
        helper = new TableOpenHelper(context, "blacklist.db",
                "CREATE TABLE IF NOT EXISTS blacklist (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT UNIQUE NOT NULL, bssid TEXT)");
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public void openDatabase() {
        open();
    }

    public void closeDatabase() {
        close();
    }

    public long insertNetwork(String ssid, String bssid) {
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("bssid", bssid);
        // CONFLICT_REPLACE makes a repeated SSID replace its old row instead of failing, so that
        // SSID gets a new _id and the new bssid.
        return db.insertWithOnConflict("blacklist", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Cursor queryNetwork(String ssid) {
        // The caller owns the returned cursor and must close it; an empty cursor means the SSID is
        // not blacklisted.
        return db.query("blacklist", null, "ssid = ?", new String[]{ssid}, null, null, null);
    }

    public Cursor getAllRows() {
        return db.query("blacklist", null, null, null, null, null, "_id");
    }

    public int removeNetwork(String ssid) {
        // Returns the number of rows deleted, which is 0 or 1 because ssid is unique.
        return db.delete("blacklist", "ssid = ?", new String[]{ssid});
    }
}
