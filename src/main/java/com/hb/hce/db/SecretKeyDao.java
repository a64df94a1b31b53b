/*
 * Keeps named binary secrets in HCE_SECRET_KEY, one row per secret_name, and reads them back by
 * name. saveHttpsCertificates upserts the client certificate, client private key and server app
 * certificate in one transaction, so either all three are stored or none. Each getter reads one
 * blob through getSecret, which opens and closes the database itself.
 */
package com.hb.hce.db;

import android.content.ContentValues;
import android.content.Context;

import com.hb.hce.util.Logger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SecretKeyDao {

    /**
     *  插入Https的双向认证证书
     */
    public static final boolean saveHttpsCertificates(Context context,
                                                      byte[] clientCertificate, byte[] clientPrivateKey, byte[] hceServerAppCertificate) {
        boolean result = false;
        try {
            boolean saveSecretSuccessful = false;    //保存是否成功，无异常则是业务上成功
            DBManager.DBOpenCloseHelper helper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase database = helper.openDB(context);
            try {
                database.beginTransaction();
                boolean client_certificate = saveSecret(database,
                        "clientCertificate", clientCertificate);
                boolean client_privatekey = saveSecret(database,
                        "clientPrivateKey", clientPrivateKey);
                boolean https_HCEServerAppCertificate = saveSecret(database,
                        "hceServerAppCertificate", hceServerAppCertificate);
                // All three upserts must report a changed or inserted row. If any one fails, the
                // transaction stays unmarked and endTransaction undoes the others.
                if(client_certificate && client_privatekey && https_HCEServerAppCertificate) {
                    database.setTransactionSuccessful();
                    saveSecretSuccessful = true;
                }
            } catch (Exception e) {
                Logger.logError(e);
            } finally{
                database.endTransaction();
            }
            helper.closeDB();
            if(!saveSecretSuccessful) {
                result = false;
                Logger.logError("向数据库插入https的双向认证证书失败");
            }else{
                result = true;
            }
        } catch (Exception e) {
            Logger.logError(e);
            result = false;
        }
        return result;
    }

    /**
     *  插入或更新统一名下的秘钥
     */
    private static boolean saveSecret(SQLiteDatabase database,
                                      String secretName, byte[] secretValue) {
        // Upserts by name: a select decides between update and insert. It uses the caller's open
        // database, so it joins the caller's transaction and never opens or closes the database
        // itself.
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("secret_name", secretName);
        values.put("secret_value", secretValue);
        String selectSql = "select _id from HCE_SECRET_KEY where secret_name=?";
        Cursor cursor = database.rawQuery(selectSql, new String[] {secretName});
        // update returns the number of rows changed, and insert returns the new row id or -1. In
        // both branches, a value above 0 means success.
        if(cursor.moveToNext())
            result = database.update("HCE_SECRET_KEY", values,
                    "secret_name=?", new String[] { secretName }) > 0;
        else
            result = database.insert("HCE_SECRET_KEY", null, values)>0;
        cursor.close();
        return result;
    }

    /**
     *  获取HCE服务器端的应用证书
     */
    public static final byte[] getServerAppCertificate(Context context) {
        return getSecret(context, "hceServerAppCertificate");
    }

    /**
     * Returns the blob of the first row with this name. It returns null both when the name is
     * absent and when reading fails, so callers cannot tell the two apart.
     */
    public static final byte[] getSecret(Context context, String secretName) {
        byte[] result = null;
        try {
            DBManager.DBOpenCloseHelper helper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase database = helper.openDB(context);
            String selectSelect = "select secret_value from HCE_SECRET_KEY where secret_name=?";
            Cursor cursor = database.rawQuery(selectSelect, new String[]{secretName});
            if(cursor.moveToNext())
                result = cursor.getBlob(0);
            cursor.close();
            helper.closeDB();
        } catch (Exception e) {
            Logger.logError(e);
            result = null;
        }
        return result;
    }

    /**
     *  获取双向认证中的客户端证书
     */
    public static final byte[] getClientCertificate(Context context) {
        return getSecret(context, "clientCertificate");
    }


    /**
     *  获取双向认证中的客户端私钥
     */
    public static final byte[] getClientPrivateKey(Context context) {
        return getSecret(context, "clientPrivateKey");
    }

}
