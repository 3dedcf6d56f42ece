/*
 * Holds scripts in one SQLite table keyed by slot number, so each slot has at most one script.
 * open() must run before the other methods, which use the db it sets.
 */
package com.valvovo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Downloaded scripts, one per numbered slot: scripts(_id = slot, script).
 */
public class ScriptsDatabase {

    private final TableOpenHelper helper;
    private SQLiteDatabase db;

    public ScriptsDatabase(Context context) {
        helper = new TableOpenHelper(context, "scripts.db",
                "CREATE TABLE IF NOT EXISTS scripts (_id INTEGER PRIMARY KEY, script TEXT)");
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * Stores the script in the given slot, replacing what the slot held.
     */
    public long insertScript(String script, int slot) {
        ContentValues values = new ContentValues();
        values.put("_id", slot);
        values.put("script", script);
        // The slot is written straight into the INTEGER PRIMARY KEY, so a second insert into slot
        // 2 replaces the first instead of adding a row. Returns the slot number, or -1 on error.
        return db.insertWithOnConflict("scripts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Column 0 holds the script text of the slot.
     */
    public Cursor queryScript(int slot) {
        // An empty slot gives an empty cursor; the caller moves and closes it.
        return db.query("scripts", new String[]{"script"}, "_id = ?",
                new String[]{String.valueOf(slot)}, null, null, null);
    }

    public int countScripts() {
        // Counts filled slots, not the highest slot number: slots 1 and 4 give 2.
        return (int) DatabaseUtils.queryNumEntries(db, "scripts");
    }
}
