/*
 * Static helpers for hex strings and text: length prefixes for hex-encoded values, padding to a
 * width, URL encoding and decoding, int and hex conversion, and byte-wise XOR.
 */
package com.seltarix.enc.hsm.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtil {
    /**
     * 长度值和值的组合，包括字符串长度
     *
     * @param tagValue
     * @return
     */
    public static String getTagLengthValue(String tagValue) {
        if (tagValue == null) {
            return null;
        }
        // len counts bytes at two hex characters each, so an odd last character is dropped.
        int len = tagValue.length() / 2;
        String hexLen = new BigInteger(len + "").toString(16).toUpperCase();
        if (hexLen.length() % 2 != 0)
            hexLen = "0" + hexLen;
        // Under 0x80 the length stands alone; for example, 10 characters give 05. 300 characters
        // give len 150, which is 96 and is prefixed to 8196. 600 characters give 300, which is
        // 12C, padded to 012C and prefixed to 82012C.
        if (len >= 0x80 && len <= 0xff) {
            hexLen = "81" + hexLen;
        } else if (len >= 0x100) {
            hexLen = "82" + hexLen;
        }
        // Only the length and the value are joined; no tag byte is added.
        return hexLen + tagValue;
    }

    /**
     * 判断字符串不为空
     *
     * @param str
     * @return
     */
    public static boolean notNull(String str) {
        // Returns false for null, empty or whitespace-only strings.
        boolean used = str != null && !"".equals(str.trim());
        return used;
    }

    /**
     * Prepends preStr once per missing character, so (7, 3, "0") gives 007. A longer input comes
     * back unchanged, and a null str throws NullPointerException.
     */
    public static String fillLeft(Object str, int leftLength, String preStr) {
        if (preStr == null) {
            preStr = " ";
        }
        String clearStr = str.toString();
        int curLen = clearStr.toString().length();
        int left = leftLength - curLen;
        for (int i = 0; i < left; i++) {
            clearStr = preStr + clearStr;
        }
        return clearStr;
    }
    public static String fillRight(Object str, int leftLength, String preStr) {
        if (preStr == null) {
            preStr = " ";
        }
        // Unlike fillLeft, a null str is treated as empty, so (null, 2, null) gives two spaces.
        String clearStr = str==null?"":str.toString();
        int curLen = clearStr.toString().length();
        int left = leftLength - curLen;
        for (int i = 0; i < left; i++) {
            clearStr = clearStr + preStr;
        }
        return clearStr;
    }
    
    /**
     * 将字符串编码成指定format,可以让接收的方法调用
     *
     * @param txt
     * @param code
     * @return
     */
    public static String encode(String txt, String code) {
        // If the charset name is unsupported, the stack trace is printed and txt is returned
        // unencoded.
        try {
            txt = URLEncoder.encode(txt, code);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return txt;
    }

    /**
     * 将字符串解码成指定format
     *
     * @param txt
     * @param code
     * @return
     */
    public static String decode(String txt, String code) {
        // Same fallback: an unsupported charset leaves txt as it was given.
        try {
            txt = URLDecoder.decode(txt, code);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return txt;
    }

    /**
     * 得到十六进制字符串表示的长度值，位数为奇数时左补0
     *
     * @param val
     * @return
     * @throws Exception
     */
    public static String getHexValueLength(String val) throws Exception {
        if (val == null) {
            return null;
        }
        // Uses the same length rules as getTagLengthValue, but does not append the value.
        int len = val.length() / 2;
        String hexLen = new BigInteger(len + "").toString(16).toUpperCase();
        if (hexLen.length() % 2 != 0)
            hexLen = "0" + hexLen;
        if (len >= 0x80 && len <= 0xff) {
            hexLen = "81" + hexLen;
        } else if (len >= 0x100) {
            hexLen = "82" + hexLen;
        }
        return hexLen;
    }

    /**
     * 按照16进制数获取字符串，填充0使其长度为偶数倍
     *
     * @param src
     * @return
     */
    public static String fillHex(String src) {
        String hexInt = src;
        if (hexInt.length() % 2 != 0) {
            hexInt = "0" + hexInt;
        }
        return hexInt;
    }

    /**
     * 按照16进制数获取字符串，fillLeft为true时填充0使其长度为偶数倍
     *
     * @param value
     * @return
     */
    public static String int2Hex(int value, boolean fillLeft) {
        // Digits are lowercase; 10 gives a, or 0a when fillLeft is true, and -1 gives ffffffff.
        String hex = Integer.toHexString(value);
        if (fillLeft) {
            hex = fillHex(hex);
        }
        return hex;
    }

    /**
     * 按照16进制字符串获取int
     *
     * @param str
     * @return
     */
    public static int hex2int(String str) {
        return Integer.parseInt(str, 16);
    }

    /**
     * 异或运算
     *
     * @param edata
     * @param temp
     */
    public static byte[] XOR(byte[] edata, byte[] temp) {
        // The output length follows edata. temp must be at least as long or the loop throws, and
        // any extra bytes in temp are ignored.
        byte[] result = new byte[edata.length];
        int j = result.length;
        for (int i = 0; i < j; i++) {
            result[i] = (byte) (edata[i] ^ temp[i]);
        }
        return result;
    }
}
