/*
 * Creates and versions the SQLite file that backs PropProvider, holding one prop table whose key
 * column is unique and not null, so each key has at most one row.
 */
package com.lorrizo.tomobox.model.prop;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PropSQLiteHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "global_prop.db";
    public static final int DB_VERSION = 1;

    public PropSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids are not reused after deletes; the UNIQUE key makes a second insert of
        // the same key fail instead of adding a row.
        String sql = "CREATE TABLE IF NOT EXISTS " + PropTable.TABLE_NAME +
                " ( " + PropTable.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", " + PropTable.FIELD_KEY + " TEXT UNIQUE NOT NULL" +
                ", " + PropTable.FIELD_VALUE + " TEXT" +
                ", " + PropTable.FIELD_DEFAULT + " TEXT" +
                ", " + PropTable.FIELD_PACKAGE + " TEXT" +
                " )";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored prop: the table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE "+ PropTable.TABLE_NAME);
        onCreate(db);
    }
}
