/*
 * Offers one-call read, save, update and bulk delete over DBManager, each done between a
 * DBOpenCloseHelper open and close. Values travel as hex strings: they become bytes before storing
 * and turn back into hex after reading. Failures are reported as a generic Exception with a
 * Chinese message.
 */
package com.seltarix.icm.hcelib.activity.database;

import android.content.Context;

import com.hb.hce.hceclient.YikatongClient;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.hcelib.util.LogWriter;

/**
 * 工具类
 * 这里提供了操作数据库的常用方法
 *
 */
public class DBOftenMethod {
    /**
     * 从数据库查数据，并且工具类里面执行了打开关闭数据库操作
     *
     * @throws Exception 查询数据库异常时抛出的自定义异常
     *
     */
    public static String quertyDBData(Context mContext, String tag) throws Exception {
        String data = null;
        DBManager.DBOpenCloseHelper DBOch = new DBManager.DBOpenCloseHelper();
        try {
            DBOch.openDB(mContext);
            byte[] bdata = null;
            // Returns null at once for a missing or empty value; the finally block still closes
            // the connection.
            bdata = DBOch.getDBManager().queryData(tag);
            if (bdata == null || bdata.length == 0) {
                return null;
            }
            data = HandleData.bytesToHexString1(bdata);
            DBOch.closeDB();
        } catch (Exception e) {
            // Closing more than once does no harm: after the first close db is null and
            // DBManager.closeDB skips it. The caught exception is not attached to the one thrown.
            DBOch.closeDB();
            throw new Exception("查询数据库异常");
        } finally {
            DBOch.closeDB();
        }
        return data;
    }

    /**
     * 保存数据到数据库，并且工具类里面执行了打开关闭数据库操作
     *
     * @throws Exception 保存数据库异常时抛出的自定义异常
     *
     */
    public static void SaveDBData(Context mContext, String value, String name, String type) throws Exception {
        DBManager.DBOpenCloseHelper DBOch = new DBManager.DBOpenCloseHelper();
        DBOch.openDB(mContext);
        // Stores the hex value's bytes under the tag name with length and offset 0; a row that
        // already has this tag is not replaced.
        long resultId = DBOch.getDBManager().insertData(name, 0, 0, HandleData.HexString2Bytes(value), type);
        if (resultId == -1) {
            throw new Exception("保存数据" + name + "时，失败");
        }
        DBOch.closeDB();
    }

    /**
     * “更新数据库，并且工具类里面执行了打开关闭数据库操作”
     *
     * @throws Exception "更新数据库异常时抛出的自定义异常"
     *
     */
    public static void UpdateDBData(Context mContext, String value, String name, String type) throws Exception {
        DBManager.DBOpenCloseHelper DBOch = new DBManager.DBOpenCloseHelper();
        DBOch.openDB(mContext);
        // Throws when no row carries the tag, so a value must be saved with SaveDBData before it
        // can be updated. type is accepted but not written.
        boolean result = DBOch.getDBManager().updateData(name, 0, 0, HandleData.HexString2Bytes(value));
        if (!result) {
            throw new Exception("更新数据" + name + "时，失败");
        }
        DBOch.closeDB();
    }

    public static void DeleteAllData(Context mContext, int mBagFlag) {
        DBManager.DBOpenCloseHelper DBOch = new DBManager.DBOpenCloseHelper();
        // Opened before getTokenPan so that the nested helper inside quertyDBData sees db already
        // open and leaves it open for the deletes below.
        DBOch.openDB(mContext);
        try {
            //通知服务端卡装数据被清空。
            String CloudNo = DBContents.getTokenPan(mContext);
            if (CloudNo != null) {
                CloudNo = CloudNo.toLowerCase();
                // A token of 000000 is not reported; any other token is sent with status 1 and a
                // fixed expiry string. Errors here are only printed, so the deletes still run.
                if (!CloudNo.equals("000000")) {
                    //更新有效期未定，随便上送一个值
                    YikatongClient.hceCardStatusUpdate(mContext,CloudNo, 1, "19700101");
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Deletes by type, and the text comparison is case-sensitive, so Byte[] rows survive
        // unless mBagFlag is 1.
        int resultNumber1 = DBOch.getDBManager().deleteData("type", "byte");
        int resultNumber2 = DBOch.getDBManager().deleteData("type", "byte[]");
        int resultNumber3 = DBOch.getDBManager().deleteData("type", "short");
        int resultNumber4 = 0;
        if (mBagFlag == 1) {
            resultNumber4 = DBOch.getDBManager().deleteData("type", "Byte[]");
        }
        LogWriter.getInstance().print("删除数据中type = byte 时，删除了共" + resultNumber1 + "行数据;\n"
                + "删除数据中type = byte[] 时，删除了共" + resultNumber2 + "行数据;\n"
                + "删除数据中type = short 时，删除了共" + resultNumber3 + "行数据;\n"
                + "删除数据中type = Byte[] 时，删除了共" + resultNumber4 + "行数据;"
        );
        DBOch.closeDB();
    }

}
