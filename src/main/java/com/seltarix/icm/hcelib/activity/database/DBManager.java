/*
 * Wraps a SQLCipher database behind one static connection, db, which every instance and the nested
 * DBOpenCloseHelper share. openDB must run before any insert, update, delete or query method,
 * because those use db directly. Most of them target the table named by DBContents.TABLENAME at
 * the time of the call, and the overloads with a tableName argument target another table. Rows are
 * found by their tag column and carry a blob value. DBOpenCloseHelper lets nested callers share
 * one open connection, and only the caller that opened it closes it.
 */
package com.seltarix.icm.hcelib.activity.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.hb.hce.util.HandleData;
import com.seltarix.icm.icmapp.HBApplication;

import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DBManager {
    public static SQLiteDatabase db;
    private DBHelper dbhelper;
    private Context mContext;
    private static DBManager mInstance;
    /**
     * Reused as the selection-argument array by every updateData call on this instance.
     */
    private String[] ramString = new String[1];

    private DBContents dbc;
    Cursor cursor = null;

    /**
     * Loads the SQLCipher native libraries before the helper is built; the call to
     * DBContents.getInstance also refreshes TABLENAME from the stored org and account ids.
     */
    public DBManager(Context context) {
        SQLiteDatabase.loadLibs(context);
        Log.e("数据库测试DBMnagager——构造函数", "OrgId" + HBApplication.getOrgId());
        mContext = context.getApplicationContext();
        dbhelper = new DBHelper(mContext);
        dbc = DBContents.getInstance();
    }

    /**
     * Creates the single DBManager on first use, then on every call opens the writable database
     * with a passphrase and replaces the static db reference.
     */
    public static SQLiteDatabase openDB(Context context) {
        if (mInstance == null) {
            mInstance = new DBManager(context);
            Log.e("数据库测试DBManager——openDB", "mInstance==null");
        }

        db = mInstance.dbhelper.getWritableDatabase("123456");
        Log.e("数据库测试DBManager——openDB", "return db");
        return db;
    }

    /**
     * db is set to null only after it is closed, and DBOpenCloseHelper checks for null to decide
     * whether a connection is already open.
     */
    public static void closeDB() {
        if (db != null) {
            if (db.isOpen()) {
                db.close();
                db = null;
            }
        }
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert; key is an INTEGER PRIMARY KEY,
     * so SQLite assigns it. tag is not unique, so inserting a tag that already exists adds a
     * second row.
     */
    public long insertData(String tag, int length, int offset, byte[] value, String type) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DBContents.TAG, tag);
        initialValues.put(DBContents.LENGTH, length);
        initialValues.put(DBContents.OFFSET, offset);
        initialValues.put(DBContents.VALUE, value);
        initialValues.put(DBContents.TYPE, type);
        Log.d("insertData", "TABLENAME:" + DBContents.TABLENAME + " TAG:" + tag);
        return db.insert(DBContents.TABLENAME, null, initialValues);
    }
    //带表名插入数据库
    public long insertData(String tag, int length, int offset, byte[] value, String type, String tableName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DBContents.TAG, tag);
        initialValues.put(DBContents.LENGTH, length);
        initialValues.put(DBContents.OFFSET, offset);
        initialValues.put(DBContents.VALUE, value);
        initialValues.put(DBContents.TYPE, type);
        Log.d("insertData", "TABLENAME:" + tableName + " TAG:" + tag);
        return db.insert(tableName, null, initialValues);
    }

    /**
     * line is pasted into the WHERE clause as a column name, while name is bound as an argument;
     * returns the number of rows removed, or 0 when none match.
     */
    public int deleteData(String line, String name) {
        Log.d("deleteData", "TABLENAME:" + DBContents.TABLENAME + " LINE:" + line);
        return db.delete(DBContents.TABLENAME, line + " = ?", new String[]{name});
    }

    /**
     * Changes length, offset and value on every row whose tag matches and leaves type as it was;
     * returns false when no row has the tag, so it never creates a row.
     */
    public boolean updateData(String tag, int length, int offset, byte[] value) {
        ramString[0] = tag;
        ContentValues initialValues = new ContentValues();
        initialValues.put(DBContents.LENGTH, length);
        initialValues.put(DBContents.OFFSET, offset);
        initialValues.put(DBContents.VALUE, value);
        Log.d("updateData", "TABLENAME:" + DBContents.TABLENAME + " TAG:" + tag);
        return db.update(DBContents.TABLENAME, initialValues, DBContents.TAG + "=?", ramString) > 0;
    }
    //带表名更新数据库
    public boolean updateData(String tag, int length, int offset, byte[] value, String tableName) {
        ramString[0] = tag;
        ContentValues initialValues = new ContentValues();
        initialValues.put(DBContents.LENGTH, length);
        initialValues.put(DBContents.OFFSET, offset);
        initialValues.put(DBContents.VALUE, value);
        Log.d("updateData", "TABLENAME:" + tableName + " TAG:" + tag);
        return db.update(tableName, initialValues, DBContents.TAG + "=?", ramString) > 0;
    }


    /**
     * Returns the value blob of the first row with the given tag, or null when no row matches or
     * the query throws.
     */
    public byte[] queryData(String tag) {
        byte[] content = null;
        try {
            // The cursor is kept in a field and closed and cleared in finally; if query throws
            // before assigning it, finally skips the close.
            cursor = db.query(DBContents.TABLENAME, null, DBContents.TAG + "=?", new String[]{tag}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    content = cursor.getBlob(cursor.getColumnIndex(DBContents.VALUE));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("selectData", "Query Data Error!");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return content;
    }
    //查询数据库带表名
    public byte[] queryData(String tag,String tableName) {
        byte[] content = null;
        try {
            // Same lookup as queryData(tag) but against a named table; queryCloudNoWithTableName
            // uses it to read each account table.
            cursor = db.query(tableName, null, DBContents.TAG + "=?", new String[]{tag}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    content = cursor.getBlob(cursor.getColumnIndex(DBContents.VALUE));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("selectData", "Query Data Error!");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return content;
    }

    /*
     * 遍历所有edv3开头的表
     * 返回云卡号与表名的对应关系
     */
    @SuppressLint("DefaultLocale")
    public HashMap<String, String> queryCloudNoWithTableName() {
        // Lists every table whose name starts with edv3, sorted by name, which covers every name
        // setDefaultTableName can produce.
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name like 'edv3%' order by name", null);
        HashMap<String, String> mTableMap = new HashMap<String, String>();
        while (c.moveToNext()) {
            String tableName = c.getString(0); //取表名
            // SQLite table names are case-insensitive, so the upper-cased name still reaches the
            // same table. A table with no CLOUDNO row yields null and is skipped.
            byte[] mCloudBytes = queryData("CLOUDNO", tableName.toUpperCase());
            if (mCloudBytes != null) {
                String mCloudStr = HandleData.bytesToHexString1(mCloudBytes);
                // The key is the hex form of the cloud number; if two tables hold the same number,
                // the table that comes later in name order wins.
                mTableMap.put(mCloudStr, tableName);
            }
        }
        if (c != null)
            c.close();
        return mTableMap;
    }

    /**
     * Returns an open cursor over the current table, and the caller must close it.
     */
    public Cursor getAll() {
        Cursor cur = db.query(DBContents.TABLENAME, null, null, null, null, null, null);
        return cur;
    }

    /**
     * Records whether db was already open when openDB ran. This lets nested users leave open a
     * connection that an outer caller still needs, as when DeleteAllData calls getTokenPan.
     */
    public static class DBOpenCloseHelper {
        boolean bDBHasBeenOpened = false;

        public SQLiteDatabase openDB(Context context) {
            if (db == null) {
                bDBHasBeenOpened = false;
                DBManager.openDB(context);
            } else {
                bDBHasBeenOpened = true;
            }

            return db;
        }

        /**
         * Returns null until DBManager.openDB has created the singleton, so openDB must be called
         * first.
         */
        public DBManager getDBManager() {
            if (mInstance != null)
                return mInstance;

            return null;
        }

        /**
         * Closes only if this helper did the opening; a repeat call finds db null and does
         * nothing.
         */
        public void closeDB() {
            if (!bDBHasBeenOpened) {
                DBManager.closeDB();
            }
        }
    }

}
