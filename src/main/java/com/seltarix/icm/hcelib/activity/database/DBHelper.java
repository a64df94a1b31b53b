/*
 * Opens the SQLCipher database "edv3.db" at version 1, with an empty upgrade step. It runs
 * DBContents.TABLE_CREATE when the file is first created and again on every open.
 */
package com.seltarix.icm.hcelib.activity.database;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 云卡数据库（加密），每次打开时建立当前默认机构和账户的edv3表
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "edv3.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBContents.TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // On each open the default table name is set before the create statement runs.
        DBContents.setDefaultTableName();
        db.execSQL(DBContents.TABLE_CREATE);
    }
}
