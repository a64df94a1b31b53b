/*
 * Saves risk parameters from an update response into HCE_RISK_PARAM. The values are the LUK update
 * cycle before expiry, the maximum threshold and the update threshold, each converted with
 * Integer.valueOf, plus allow_termminated fixed at 1.
 */
package com.hb.hce.db;

import android.content.ContentValues;
import android.content.Context;

import com.hb.hce.bean.HCERiskParamsUpdResponse;
import com.hb.hce.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

public class RiskParamDao {

    /**
     *  更新风险参数
     */
    public static boolean saveRiskParams(Context context,
                                         HCERiskParamsUpdResponse hceriskParamsUpdResponse) {
        boolean result = false;
        try {
            DBManager.DBOpenCloseHelper helper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase database = helper.openDB(context);

            ContentValues values = new ContentValues();
            values.put("luk_upd_cycle_before_expiry",
                    Integer.valueOf(hceriskParamsUpdResponse.unionpayCardUpdateParameters.LUKUpdCycleBeforeExpiry));
            values.put("luk_max_threshold",
                    Integer.valueOf(hceriskParamsUpdResponse.unionpayCardUpdateParameters.LUKMaxThreshold));
            values.put("luk_upd_threshold",
                    Integer.valueOf(hceriskParamsUpdResponse.unionpayCardUpdateParameters.LUKUpdThreshold));
            //允许中
            values.put("allow_termminated", 1); 
            
            // Each call inserts a new row; earlier rows are neither deleted nor updated. A null
            // response or a missing field throws inside the try, and the method returns false.
            long result_num = database.insert("HCE_RISK_PARAM", null, values);
            helper.closeDB();
            if(result_num <= 0){
                Logger.logError("风险参数更新的时候数据的存储失败");
            } else {
                result = true;
            }
        } catch (Exception e) {
            Logger.logError(e);
            result = false;
        }
        return result;
    }

}
