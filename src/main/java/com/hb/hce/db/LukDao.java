/*
 * Stores and looks up LUK records per token PAN in the HCE_LUK table of a SQLCipher database.
 * Downloaded keys arrive through insertLukByLukResponse, which builds every record in memory and
 * then replaces all rows of that token PAN in one transaction. To build a record it splits each
 * LUK_ID into ATC and validity dates, slices the Base64-decoded 44-byte blob into fields, and
 * decrypts the session key with the configured mobile key. getValidLuk and hasLukWithAtc later
 * match rows by ATC read as hexadecimal, and the two setters change one row's status or reason by
 * _id. Each public method opens and closes its own handle through DBManager.DBOpenCloseHelper,
 * catches any exception, logs it and returns false or null.
 */
package com.hb.hce.db;

import android.content.ContentValues;
import android.content.Context;

import com.crypto.util.CryptoUtil;
import com.hb.hce.bean.LUKResponse;
import com.hb.hce.trade.bean.PBOCData;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.bouncycastle.util.encoders.Base64;

public class LukDao {

    /**
     * Maps a LukRecord onto the HCE_LUK column names for insert; _id is not set here. These names
     * must stay in step with the column positions that fromCursor reads back.
     */
    private static ContentValues toContentValues(LukRecord lukRecord) {
        ContentValues values = new ContentValues();
        values.put("token_pan", lukRecord.getTokenPan());
        values.put("luk_id", lukRecord.getLukId());
        values.put("atc", lukRecord.getAtc());
        values.put("effect_date", lukRecord.getEffectDate());
        values.put("expiry_date", lukRecord.getExpiryDate());
        values.put("luk_info", lukRecord.getLukInfo());
        values.put("rfu", lukRecord.getRfu());

        values.put("cryptogram_version_no",
                lukRecord.getCryptogramVersionNo());
        values.put("derivation_key_index",
                lukRecord.getDerivationKeyIndex());
        values.put("session_key", lukRecord.getSessionKey());
        values.put("luk_dispersion_param",
                lukRecord.getLukDispersionParam());
        values.put("mac", lukRecord.getMac());

        values.put("status", lukRecord.getStatus());
        values.put("reason", lukRecord.getReason());
        return values;
    }

    /**
     * Reads columns by position, so it relies on "select *" returning _id first and then the
     * fourteen columns in exactly this order. If the table's column order changes, values land in
     * the wrong fields with no error. _id is read as an int and widened to Long.
     */
    private static LukRecord fromCursor(Cursor cursor) {
        LukRecord record = new LukRecord();
        record.setId(Long.valueOf(cursor.getInt(0)));
        record.setTokenPan(cursor.getString(1));
        record.setLukId(cursor.getString(2));
        record.setAtc(cursor.getString(3));
        record.setEffectDate(cursor.getString(4));
        record.setExpiryDate(cursor.getString(5));
        record.setLukInfo(cursor.getBlob(6));
        record.setRfu(cursor.getBlob(7));
        record.setCryptogramVersionNo(cursor.getBlob(8));
        record.setDerivationKeyIndex(cursor.getBlob(9));
        record.setSessionKey(cursor.getBlob(10));
        record.setLukDispersionParam(cursor.getBlob(11));
        record.setMac(cursor.getBlob(12));
        record.setStatus(cursor.getString(13));
        record.setReason(cursor.getString(14));
        return record;
    }

    /**
     * A select first checks that a row with this _id exists before the reason column is updated.
     * Because result is set to true before the lookup, a missing row still returns true. False
     * comes only when the update changes other than exactly one row, or when an exception occurs.
     * A null lukReason stores the name of the CONSUMED status as the reason.
     */
    public static final boolean setLukReasonById(Context context, long _id,
                                                 PBOCData.LukReason lukReason){
        boolean result = false;
        try {
            result = true; 
            DBManager.DBOpenCloseHelper helper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase database = helper.openDB(context);
            String condition = "_id=?";
            String[] args = new String[] { String.valueOf(_id) };
            Cursor cursor = database.rawQuery("select * from HCE_LUK where _id=?", args);
            if(cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                if(lukReason!=null) {
                    values.put("reason", lukReason.toString());
                } else{
                    values.put("reason", PBOCData.LukStatus.CONSUMED.toString());
                }
                int ret = database.update("HCE_LUK", values, condition, args);
                if(ret != 1)
                    result = false;
            }
            cursor.close();
            helper.closeDB();
        } catch (Exception e) {
            Logger.logError(e);
            result = false;
        }
        return result;
    }

    /**
     * No existence check is made first, unlike setLukReasonById. The method returns false when
     * zero rows change or an exception occurs. The update count is written through
     * Logger.logError.
     */
    public static final boolean setLukStatusById(Context context, long _id,
                                                 PBOCData.LukStatus lukStatus){
        boolean result = false;
        try {
            result = true;
            DBManager.DBOpenCloseHelper helper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase database = helper.openDB(context);
            String condition = "_id=?";
            String[] args = new String[] { String.valueOf(_id) };
            ContentValues values = new ContentValues();
            if(lukStatus!=null) {
                values.put("status", lukStatus.toString());
            } else{ //若参数为空，则设置为已消耗
                values.put("status", PBOCData.LukStatus.CONSUMED.toString());
            }
            int ret = database.update("HCE_LUK", values, condition, args);
            Logger.logError("[setLukStatusById] 更新数据条数: " + ret);
            if(ret == 0)
                result = false;
            helper.closeDB();
        } catch (Exception e) {
            Logger.logError(e);
            result = false;
        }
        return result;
    }

    /**
     *  解密并插入对应凭证的LUK
     */
    public static final boolean insertLukByLukResponse(Context context,
                                                       LUKResponse lukResponse) {
        boolean result = false;
        try {
            // A null response, or one whose validateData fails, is rejected before the mobile key
            // is read or anything is decrypted.
            if(lukResponse==null || !lukResponse.validateData()) {
                Logger.logError("[insertLukByLukResponse]lukResponse存在空值，不能插入");
                return false;
            }
            // The mobile key is read once, as a hex string from HceConfigDao, and is used to
            // decrypt every session key in the response.
            byte[] mobileKey = HandleData.HexString2Bytes(HceConfigDao.getUnionpayMobileKeyConf(context));
            //所有LUKRecord的列表
            List<LukRecord> lukRecords = new ArrayList<LukRecord>();
            
            // All records are built before the database is opened. A malformed entry therefore
            // returns false while the existing LUKs of this token PAN are still untouched.
            for(LUKResponse.UnionpayCardLimitedUseKeys.Q_UICC_LUK lukTmp : lukResponse.unionpayCardLimitedUseKeys.qUICC_LUKs) {
                String lukId = lukTmp.LUK_ID;
                String lukBase64 = lukTmp.LUK;
                // LUK_ID is read as fixed-width text of at least 54 characters: 0-33 serial, 34-37
                // a four-hex-digit ATC, 38-45 effect date and 46-53 expiry date. The two dates are
                // later parsed as yyMMddHH. A shorter LUK_ID throws
                // StringIndexOutOfBoundsException, which the outer catch turns into false.
                String serial = lukId.substring(0, 34);
                String ATC = lukId.substring(34, 38);
                String effectDate = lukId.substring(38, 46);
                String expiryDate = lukId.substring(46, 54);
                byte[] lukCiphertext =  Base64.decode(lukBase64);
                Logger.logError("[insertLukByLukResponse]download ATC : " + ATC);
                Logger.logError("[insertLukByLukResponse]download LUK : " + HandleData.bytesToHexString1(lukCiphertext));
                // The decoded blob must be exactly 44 bytes. It holds four single bytes (lukInfo,
                // rfu, cryptogram version, derivation key index), then a 16-byte encrypted session
                // key at 4-19, a 16-byte dispersion parameter at 20-35 and an 8-byte MAC at 36-43:
                // 4+16+16+8 = 44.
                if(lukCiphertext==null || lukCiphertext.length!=44) {
                    Logger.logError("[insertLukByLukResponse]luk解码后长度不符合，应该是44字节");
                    return false;
                }
                byte[] lukInfo = new byte[1];
                byte[] rfu = new byte[1];
                byte[] cryptogramVersionNo = new byte[1];
                byte[] derivationKeyIndex = new byte[1];
                //从0开始下标
                lukInfo[0] = lukCiphertext[0];
                rfu[0] = lukCiphertext[1];
                cryptogramVersionNo[0] = lukCiphertext[2];
                derivationKeyIndex[0] = lukCiphertext[3];
                byte[] encryptedSessionKey = Arrays.copyOfRange(lukCiphertext, 4, 20);
                byte[] lukDispersionParam = Arrays.copyOfRange(lukCiphertext, 20, 36);
                byte[] mac = Arrays.copyOfRange(lukCiphertext, 36, 44);
                // Only the session key is decrypted; the dispersion parameter and MAC are stored
                // as received. A null result from CryptoUtil.decrypt aborts the whole batch.
                byte[] session_key = CryptoUtil.decrypt(encryptedSessionKey, mobileKey);
                if(session_key==null) {
                    Logger.logError("[insertLukByLukResponse]session_key解密失败");
                    return false;
                }
                LukRecord record = new LukRecord();
                record.setTokenPan(lukResponse.unionpayCardLimitedUseKeys.tokenPan);
                record.setLukId(lukId);
                record.setAtc(ATC);
                record.setEffectDate(effectDate);
                record.setExpiryDate(expiryDate);
                record.setLukInfo(lukInfo);
                record.setRfu(rfu);
                record.setCryptogramVersionNo(cryptogramVersionNo);
                record.setDerivationKeyIndex(derivationKeyIndex);
                record.setSessionKey(session_key);
                record.setLukDispersionParam(lukDispersionParam);
                record.setMac(mac);
                // Each new key starts in READY status with no reason.
                record.setStatus(PBOCData.LukStatus.READY.toString());
                record.setReason(null);
                lukRecords.add(record);
            }
            //test
            Logger.logError("[insertLukByLukResponse] test luks===========");
            for(LukRecord lukRecord : lukRecords) {
                Logger.logError("token pan=" + lukRecord.getTokenPan());
                Logger.logError("atc=" + lukRecord.getAtc());
                Logger.logError("Effect_date=" + lukRecord.getEffectDate());
                Logger.logError("Expiry_date=" + lukRecord.getExpiryDate());
                Logger.logError("Luk_info=" + HandleData.bytesToHexString1(lukRecord.getLukInfo()));
                Logger.logError("----------------------------");
            }
            Logger.logError("[insertLukByLukResponse] test luks===========");
            DBManager.DBOpenCloseHelper helper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase database = helper.openDB(context);
            boolean allSuccess = true;
            // The delete and all the inserts share one transaction. The token PAN's old LUKs are
            // therefore removed only if every new row inserts; otherwise endTransaction rolls the
            // delete back as well.
            database.beginTransaction();
            try {
                // Every existing LUK of this token PAN is deleted, so the response replaces the
                // stored key set rather than adding to it.
                int ret = database.delete("HCE_LUK", "token_pan=?",
                        new String[] { String.valueOf(lukResponse.unionpayCardLimitedUseKeys.tokenPan) });
                Logger.logError("[insertLukByLukResponse]已删除luk的条数：" + ret);
                for(LukRecord lukRecord : lukRecords) {
                    long insert = database.insert("HCE_LUK", null, toContentValues(lukRecord));
                    // insert returns the new row id, or -1 on failure. The first failure stops the
                    // loop and leaves the transaction unmarked.
                    if(insert<=0) {
                        allSuccess = false;
                        break;
                    } else{
                        allSuccess = true;
                    }
                }
                // If qUICC_LUKs is empty, the loop never runs and allSuccess keeps its initial
                // true. The delete alone is then committed.
                if(allSuccess) {
                    database.setTransactionSuccessful();
                    result = true;
                }
            } catch (Exception e) {
                Logger.logError(e);
            } finally{
                // endTransaction commits only if setTransactionSuccessful was called; otherwise it
                // rolls back.
                database.endTransaction();
            }
            helper.closeDB();
            if(!(result && allSuccess)) {
                Logger.logError("根据LUKResponse来插入LUK失败");
                return false;
            }
        } catch (Exception e) {
            Logger.logError("[insertLukByLukResponse]插入异常", e);
            result = false;
        }
        return result;
    }

    /**
     *  判断某凭证下ATC是否存在
     */
    public static final boolean hasLukWithAtc(Context context, String tokenPan,
                                              String atc) {
        // Collects the ATC column (index 3) of every row for the token PAN, then compares
        // numerically after parsing both sides as hex. For example, "00A1" and "a1" both parse to
        // 161 and match. A non-hex value throws NumberFormatException, which the catch turns into
        // false.
        boolean result = false;
        List<String> atcs = new ArrayList<String>();
        try {
            DBManager.DBOpenCloseHelper helper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase database = helper.openDB(context);
            String sql = "select * from HCE_LUK where token_pan=?";
            String[] args = new String[]{tokenPan};
            Cursor cursor = database.rawQuery(sql, args);
            int atcInt = -1;
            while(cursor.moveToNext()) {
                atcs.add(cursor.getString(3));
            }
            if(atcs!=null) {
                atcInt = Integer.parseInt(atc, 16);
                for(String atcTmp : atcs) {
                    if(atcInt == Integer.parseInt(atcTmp, 16)) {
                        result = true;
                        break;
                    }
                }
            }
            cursor.close();
            helper.closeDB();
        } catch (Exception e) {
            Logger.logError(e);
            result = false;
        }
        return result;
    }

    /**
     *  批量删除指定的LUK
     */
    public static final boolean deleteLukByLukIds(Context context,
                                                  List<String> lukIds) {
        boolean result = false;
        if(context==null || lukIds==null) {
            Logger.logError("[deleteLUKByLUK_IDs]入参有误");
            return false;
        }
        // An empty list counts as success without opening the database.
        if(lukIds.size()==0) {
            return true;
        }
        try {
            DBManager.DBOpenCloseHelper helper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase database = helper.openDB(context);
            database.beginTransaction();
            boolean allSuccess = false;
            try {
                // Each LUK_ID must delete at least one row. If any id matches nothing, the loop
                // stops and the whole batch rolls back, so ids already deleted earlier in the loop
                // are restored.
                for(String lukId : lukIds) {
                    int ret = database.delete("HCE_LUK",
                            "luk_id=?", new String[] { lukId });
                    if(ret<=0) {
                        allSuccess = false;
                        break;
                    }
                    allSuccess = true;
                }
                if(allSuccess) {
                    result = true;
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Logger.logError(e);
                result = false;
            } finally{
                database.endTransaction();
            }
            helper.closeDB();
            if(!(result&&allSuccess)) {
                Logger.logError("根据LUK_ID的列表删除LUK数据失败");
                result = false;
            }
        } catch (Exception e) {
            Logger.logError(e);
            result = false;
        }
        return result;
    }

    /**
     * Deletes all LUKs of each listed token PAN in one transaction. Unlike deleteLukByLukIds, a
     * PAN with no rows does not fail the batch; only an exception rolls it back. A null array
     * throws inside the inner try, which rolls back and returns false.
     */
    public static boolean deleteLukByTokenPans(Context context,
                                               String[] tokenPansToClear) {
        boolean result = false;
        try {
            DBManager.DBOpenCloseHelper helper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase database = helper.openDB(context);
            database.beginTransaction();
            try {
                for (String uid : tokenPansToClear) {
                    database.delete("HCE_LUK",
                            "token_pan=?", new String[] { uid });
                }
                database.setTransactionSuccessful();

                result = true;
            } catch (Exception e) {
                Logger.logError(e);
            } finally {
                database.endTransaction();
            }
            helper.closeDB();
            if (!result) {
                Logger.logError("CPS库批量删除指定云卡对应的LUK失败");
                result = false;
            }
        } catch (Exception e) {
            Logger.logError(e);
            result = false;
        }
        return result;
    }
    /**
     *  根据传入的ATC和tokenPan取出有效的LUK
     */
    public static final LukRecord getValidLuk(Context context, String tokenPan, String atc) {
        // Scans every row of the token PAN and matches ATC numerically as hex, as hasLukWithAtc
        // does. A matching row is kept only if the current time lies strictly between its effect
        // and expiry times, both parsed as yyMMddHH. If several rows qualify, the last one in
        // cursor order wins. Null means no match, no key valid now, or an error.
        LukRecord record = null;
        try {
            DBManager.DBOpenCloseHelper helper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase database = helper.openDB(context);
            String sql = "select * from HCE_LUK where token_pan=?";
            String[] args = new String[]{tokenPan};
            Cursor cursor = database.rawQuery(sql, args);
            int atcInt = -1;
            // atc is parsed before the loop, so a non-hex atc makes the method return null through
            // the catch even when rows exist.
            atcInt = Integer.parseInt(atc, 16);
            while(cursor.moveToNext()) {
                if(atcInt == Integer.parseInt(cursor.getString(3), 16)) {
                    LukRecord candidate = fromCursor(cursor);
                    long beginTime = HandleData.date2time(candidate.getEffectDate(), "yyMMddHH");
                    long endTime = HandleData.date2time(candidate.getExpiryDate(), "yyMMddHH");
                    long currentTime = System.currentTimeMillis();
                    // Both bounds are exclusive: a key whose effect time equals the current
                    // millisecond does not count as valid yet.
                    if(currentTime>beginTime&&currentTime<endTime) {
                        record = candidate;
                    }
                }
            }
            cursor.close();
            helper.closeDB();
        } catch (Exception e) {
            Logger.logError(e);
            record = null;
        }
        return record;
    }
}
