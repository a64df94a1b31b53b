/*
 * Checks mobile numbers: "19900000000" passes, while "12800000000" and 12-digit input fail.
 */
package com.seltarix.icm.icmapp.util;

/**
 * 正则校验
 */
public class RegularExpUtil {

    /**
     * 11位手机号
     */
    public static boolean matchesMobilephone(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
