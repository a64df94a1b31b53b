/*
 * Defines the column names and SQL for the tag/value table, and builds a per-account table name
 * from the default shared preferences. getInstance re-reads the stored org and account ids on
 * every call, so TABLENAME and TABLE_CREATE follow whichever ids were saved last. getTokenPan
 * reads the CLOUDNO entry through DBOftenMethod.
 */
package com.seltarix.icm.hcelib.activity.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seltarix.icm.icmapp.HBApplication;

public class DBContents {
    /**
     * Starts as the bare prefix and is not final because setDefaultTableName replaces it;
     * DBManager's queries read it each time they run.
     */
    public static String TABLENAME = "edv3";
    public static final String KEY = "key";
    public static final String TAG= "tag";
    public static final String LENGTH = "length";
    public static final String OFFSET = "offset";
    public static final String VALUE="value";
    public static final String TYPE = "type";

    /**
     * Built once at class load from the initial TABLENAME; setDefaultTableName rebuilds it with
     * the same column layout.
     */
    public static String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLENAME + " (" +
            KEY + " INTEGER PRIMARY KEY, " +
            TAG + " TEXT, " +
            LENGTH + " INTEGER, " +
            OFFSET+ " INTEGER, " +
            VALUE+ " BLOB, " +
            TYPE + " TEXT" + ");";

    public static String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLENAME;

    private static DBContents instance = new DBContents();

    private DBContents() {

    }

    public static DBContents getInstance() {

        if (instance == null) {

            instance = new DBContents();

        }
        setDefaultTableName();
        return instance;

    }

    public static void setDefaultTableName() {
        SharedPreferences mDefaultSet = PreferenceManager.getDefaultSharedPreferences(HBApplication.mContext);
        String OrgId = mDefaultSet.getString("DEFAULT_ORGID", "");
        String AccId = mDefaultSet.getString("DEFAULT_ACCID", "");
        // For OrgId 12 and AccId 34 this gives edv3OrgId12AccId34. Every name keeps the edv3
        // prefix that DBManager.queryCloudNoWithTableName matches with LIKE 'edv3%'.
        TABLENAME = "edv3" + "OrgId" + OrgId + "AccId" + AccId;
        TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLENAME + " (" +
                KEY + " INTEGER PRIMARY KEY, " +
                TAG + " TEXT, " +
                LENGTH + " INTEGER, " +
                OFFSET + " INTEGER, " +
                VALUE + " BLOB, " +
                TYPE + " TEXT" + ");";

    }

    /**
     * Returns the CLOUDNO blob as a hex string, or null when it is absent; a query failure
     * surfaces as the generic Exception thrown by quertyDBData.
     */
    public static String getTokenPan(Context mContext) throws Exception {
        //查询数据库得到TokenPan
        String token = DBOftenMethod.quertyDBData(mContext, "CLOUDNO");
        return token;
    }
}
