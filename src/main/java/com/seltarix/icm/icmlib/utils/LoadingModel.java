package com.seltarix.icm.icmlib.utils;

import android.content.Context;

/**
 * 加载PBOC指令模板，供ScriptService拼装指令；各段以'#'分隔
 */
public class LoadingModel {

    // 选择应用：头#长度#AID
    public static String commFir;
    // 取余额
    public static String commSec;
    // 取持卡人信息
    public static String commThr;
    // 取卡片状态
    public static String commFor;
    // 读交易记录：头#记录号#P2 Le
    public static String commFiv;

    public LoadingModel(Context context) {
        commFir = "00A40400#0E#315041592E5359532E4444463032";
        commSec = "805C000204";
        commThr = "00B0960000";
        commFor = "00B0951C01";
        commFiv = "00B2#01#C400";
    }
}
