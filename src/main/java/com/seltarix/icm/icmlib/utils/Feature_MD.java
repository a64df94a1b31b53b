package com.seltarix.icm.icmlib.utils;

/**
 * 功能开关
 */
public class Feature_MD {
    // 签名内容按GBK编码
    public static boolean SIGNCONTENT_ENCODE_FORMAT_GBK = false;
    // 签名内容按UTF-8编码
    public static boolean SIGNCONTENT_ENCODE_FORMAT_UTF8 = true;
    // 经典蓝牙连接不走SSP配对
    public static boolean BLUETOOTH_CONNECT_MODEL_NO_SSP = false;
}
