/*
 * Keeps one processing-notification record per token PAN in HCE_PROCESS. Each record holds a proof
 * URL, type, extra text, a timestamp and a processing count. insertProcessRecord deletes any
 * earlier row for the token PAN and inserts the new one inside a single transaction. It commits
 * only if the insert yields a row id.
 */
package com.hb.hce.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

import com.hb.hce.util.Logger;

public class ProcessRecordDao {

    /**
     *  新增处理完成后的通知
     *  @param process_count 表示处理的次数
     */
    public static boolean insertProcessRecord(Context context, String proof_url,
                                              String token_pan, String process_type, String process_extra,
                                              Date date, int process_count) {
        boolean result = false;
        try {
            // result is set to true up front and is cleared only when the transaction fails or an
            // exception is thrown.
            result = true;
            DBManager.DBOpenCloseHelper helper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase database = helper.openDB(context);
            ContentValues values = toContentValues(proof_url,
                    token_pan, process_type, process_extra, date, process_count);
            boolean process_result = false;
            boolean delete_result = false;
            boolean insert_result = false;
            try {
                database.beginTransaction();
                //一个token_pan的处理通知是唯一确定的
                int delete = database.delete("HCE_PROCESS", "token_pan=?",
                        new String[] { token_pan });
                // delete returns the number of rows removed, which is never negative. Zero,
                // meaning no earlier record, still counts as success.
                if(delete>=0) {
                    delete_result = true;
                } else{
                    delete_result = false;
                }
                if(delete_result) {
                    long insert = database.insert("HCE_PROCESS", null, values);
                    if(insert>0) {
                        insert_result = true;
                    }
                }
                process_result = delete_result&&insert_result;
                if(process_result) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Logger.logError(e);
                process_result = false;
            } finally{
                database.endTransaction();
            }
            helper.closeDB();
            if(!(process_result)) {
                result = false;
                Logger.logError("处理完成后通知确认地址的插入失败");
            }
        } catch (Exception e) {
            Logger.logError(e);
            result = false;
        }
        return result;
    }

    /**
     * token_pan is left out of the values when it is null or empty, so that column is not set by
     * the insert. date must not be null, since getTime is called on it.
     */
    private static ContentValues toContentValues(String proof_url, String token_pan, String process_type,
                                                 String process_extra, Date date, int process_count) {
        ContentValues values = new ContentValues();
        if(!TextUtils.isEmpty(token_pan))
            values.put("token_pan", token_pan);
        values.put("proof_url", proof_url);
        values.put("process_type", process_type);
        values.put("process_extra", process_extra);
        // The date is stored as milliseconds since the epoch.
        values.put("process_date", date.getTime());
        values.put("process_count", Integer.valueOf(process_count));
        return values;
    }
}
