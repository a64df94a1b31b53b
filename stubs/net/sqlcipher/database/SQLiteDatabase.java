/*
 * Stand-in for SQLCipher for Android's SQLiteDatabase (net.sqlcipher.database): a working database that
 * hands every call on to android.database.sqlite. There is no native SQLCipher library here, so the file
 * is stored without encryption and the password given to SQLiteOpenHelper is not applied.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

    /** Creates cursors in SQLCipher; nothing here uses one (callers pass null). */
    public interface CursorFactory {
    }

    private static final class WrappedCursor extends CursorWrapper implements Cursor {
        WrappedCursor(android.database.Cursor c) {
            super(c);
        }
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; the platform's SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    /** SQLCipher's ICU data folder; the platform's SQLite has its own. */
    public static void setICURoot(String path) {
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new WrappedCursor(db.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return new WrappedCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
