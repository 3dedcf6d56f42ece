/*
 * Wraps SQLiteOpenHelper for a named file at schema version 1 and runs the given CREATE statements
 * in order when the file is first created.
 */
package com.valvovo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one database file of the app and creates its tables on first use.
 */
class TableOpenHelper extends SQLiteOpenHelper {

    /**
     * Varargs, so one helper can create several tables, as the networks file does.
     */
    private final String[] createStatements;

    TableOpenHelper(Context context, String name, String... createStatements) {
        super(context, name, null, 1);
        this.createStatements = createStatements;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : createStatements) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
