/*
 * Builds command strings from the comm fields of LoadingModel. selectAID keeps the first
 * "#"-separated part of commFir and appends strLen and strAID. getRecord builds ten commands from
 * commFiv, and the balance, cardholder and state methods return their fields unchanged.
 */
package com.seltarix.icm.icmlib.asp;

import com.seltarix.icm.icmlib.utils.LoadingModel;
import com.seltarix.icm.icmlib.utils.PubUtils;

public class ScriptService {

  
    // 选择AID
    public static String selectAID(String strLen, String strAID) {
         String[] strList = LoadingModel.commFir.split("#");
         String result = strList[0] + strLen + strAID;
         return result;
    }

    // 取余额命令
    public static String getBlanceResult() {
        return LoadingModel.commSec;
    }

    // 取持卡人信息
    public static String getCardholderMessage() {
        return LoadingModel.commThr;
    }


    // 取状态
    public static String getStateResult() {
        return LoadingModel.commFor;
    }



    // 取交易记录
    public static String[] getRecord() {
        // Each command joins the first and third "#" parts of commFiv around a record number from
        // 1 to 10. For example, i=0 inserts 01, and the second part is never used.
        String[] strList = LoadingModel.commFiv.split("#");
        String[] comms = new String[10];
        for (int i = 0; i < 10; i++) {
            comms[i] = strList[0] + PubUtils.PaddingHexintToString((i + 1), 2)
                    + strList[2];
        }
        return comms;
    }


}
