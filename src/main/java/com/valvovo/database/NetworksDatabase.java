/*
 * Keeps recorded networks and their per-network options in one SQLite file through a
 * TableOpenHelper. open() must run before any other method, because db stays null until then, and
 * after close() the methods need open() again. The two tables share only the ssid text and have no
 * foreign key, so deleteNetwork clears both itself. getDetail and setDetail address one option by
 * its ssid and key pair.
 */
package com.valvovo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvovo.util.AppUtils;

/**
 * Recorded networks: networks(_id, ssid UNIQUE, date_added, sign_in_data (encrypted), bssid,
 * blacklisted), and per-network options: details(_id, ssid, detail_key, detail_value).
 */
public class NetworksDatabase {

    private final TableOpenHelper helper;
    /**
     * Set by open(); every query method uses it without a check.
     */
    private SQLiteDatabase db;

    public NetworksDatabase(Context context) {
        helper = new TableOpenHelper(context, "networks.db",
                "CREATE TABLE IF NOT EXISTS networks (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT UNIQUE NOT NULL, date_added TEXT, sign_in_data TEXT, bssid TEXT, blacklisted TEXT)",
                "CREATE TABLE IF NOT EXISTS details (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT NOT NULL, detail_key TEXT NOT NULL, detail_value TEXT, UNIQUE (ssid, detail_key))");
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * Alias of open(), as closeDatabase() is of close().
     */
    public void openDatabase() {
        open();
    }

    public void closeDatabase() {
        close();
    }

    /**
     * Stores the sign-in data encrypted; a network recorded again replaces its old row.
     */
    public long insertNetwork(Context context, String ssid, String dateAdded, String signInData, String bssid, String blacklisted) {
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("date_added", dateAdded);
        values.put("sign_in_data", AppUtils.encryptData(context, signInData));
        values.put("bssid", bssid);
        values.put("blacklisted", blacklisted);
        // CONFLICT_REPLACE deletes the row that holds the same ssid and inserts a fresh one, so
        // the network gets a new _id and moves to the end of queryAll's order. Its details rows
        // stay. Returns the new row id, or -1 on error.
        return db.insertWithOnConflict("networks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Cursor queryAll() {
        return db.query("networks", null, null, null, null, null, "_id");
    }

    public Cursor getAllRows() {
        return queryAll();
    }

    public Cursor queryNetwork(String ssid) {
        return db.query("networks", null, "ssid = ?", new String[]{ssid}, null, null, null);
    }

    public int deleteNetwork(String ssid) {
        // Details rows go first. The returned count covers only the networks rows removed, so it
        // is 0 when the ssid was never recorded.
        db.delete("details", "ssid = ?", new String[]{ssid});
        return db.delete("networks", "ssid = ?", new String[]{ssid});
    }

    public String getDetail(String ssid, String key) {
        String value = null;
        Cursor cursor = db.query("details", new String[]{"detail_value"}, "ssid = ? AND detail_key = ?",
                new String[]{ssid, key}, null, null, null);
        // No row gives null, and a stored NULL value also reads back as null.
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    public long setDetail(String ssid, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("detail_key", key);
        values.put("detail_value", value);
        // The unique (ssid, detail_key) pair makes this an upsert: setting a key again replaces
        // its value.
        return db.insertWithOnConflict("details", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
