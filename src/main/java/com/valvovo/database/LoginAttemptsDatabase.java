/*
 * SQLite log of sign-in attempts, one row per attempt. open must be called before any insert,
 * query or count, and close afterwards.
 */
package com.valvovo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Sign-in results: attempts(_id, network, time, result); result 1 is a success.
 */
public class LoginAttemptsDatabase {

    private final TableOpenHelper helper;
    private SQLiteDatabase db;

    public LoginAttemptsDatabase(Context context) {
        helper = new TableOpenHelper(context, "login_attempts.db",
                "CREATE TABLE IF NOT EXISTS attempts (_id INTEGER PRIMARY KEY AUTOINCREMENT, network TEXT, time TEXT, result INTEGER)");
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * Every attempt adds a new row, since this class has no update method, and time is stored as
     * the text given.
     */
    public long insertAttempt(String network, String time, int result) {
        ContentValues values = new ContentValues();
        values.put("network", network);
        values.put("time", time);
        values.put("result", result);
        return db.insert("attempts", null, values);
    }

    /**
     * Both queries return cursors in insertion order, and the caller must close them.
     */
    public Cursor queryAll() {
        return db.query("attempts", null, null, null, null, null, "_id");
    }

    public Cursor queryByWifiName(String network) {
        return db.query("attempts", null, "network = ?", new String[]{network}, null, null, "_id");
    }

    public long countSuccessful() {
        // result is an INTEGER column, so SQLite compares the bound text '1' as the number 1; for
        // stored results 1, 0 and 1, the count is 2.
        return DatabaseUtils.queryNumEntries(db, "attempts", "result = ?", new String[]{"1"});
    }
}
