/*
 * Wraps one SQLite file of saved login configurations. Callers construct it, call open before any
 * query or insert, and call close when done. The table is created once in onCreate at schema
 * version 1.
 */
package com.neerware;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Saved login configurations: configs(_id, device_id, url UNIQUE, username, password and the six
 * tag indices in NewConfigurationActivity's slot order). A device keeps one configuration, and a
 * URL is configured once; insertConfig returns -1 when a row for the URL is already there.
 */
public class ConfigDatabase {

    private final SQLiteOpenHelper helper;
    /**
     * Null until open is called; configExists and insertConfig use it directly.
     */
    private SQLiteDatabase db;

    public ConfigDatabase(Context context) {
        helper = new SQLiteOpenHelper(context, "neerwifi_configs.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // url is UNIQUE NOT NULL, so SQLite refuses a second row for the same URL, or a
                // row without a URL, instead of storing it.
                db.execSQL("CREATE TABLE configs (_id INTEGER PRIMARY KEY AUTOINCREMENT, device_id TEXT, url TEXT UNIQUE NOT NULL, username TEXT, password TEXT, username_index INTEGER, password_index INTEGER, submit_input_index INTEGER, checkbox_index INTEGER, link_index INTEGER, submit_button_index INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        // The first call creates the file and runs onCreate; later calls reuse the existing
        // database.
        db = helper.getWritableDatabase();
    }

    public void close() {
        // Closing the helper closes the database taken in open, so open must be called again
        // before further use.
        helper.close();
    }

    /**
     * Counts rows whose device_id is this device's ANDROID_ID; a count of 1 returns true and 0
     * returns false.
     */
    public boolean configExists(Context context) {
        return DatabaseUtils.queryNumEntries(db, "configs", "device_id = ?",
                new String[]{DeviceIdProvider.getDeviceId(context)}) > 0;
    }

    public long insertConfig(String deviceId, String url, String username, String password, int usernameIndex,
                             int passwordIndex, int submitInputIndex, int checkboxIndex, int linkIndex, int submitButtonIndex) {
        ContentValues values = new ContentValues();
        values.put("device_id", deviceId);
        values.put("url", url);
        values.put("username", username);
        values.put("password", password);
        values.put("username_index", usernameIndex);
        values.put("password_index", passwordIndex);
        values.put("submit_input_index", submitInputIndex);
        values.put("checkbox_index", checkboxIndex);
        values.put("link_index", linkIndex);
        values.put("submit_button_index", submitButtonIndex);
        // insert returns the new row id, or -1 when a constraint such as the unique URL refuses
        // the row; the six indices are stored exactly as given.
        return db.insert("configs", null, values);
    }
}
