/*
 * Checks for a plain signed decimal: "3.", ".5" and "-2" pass, while ".", "1e3" and null fail.
 */
package com.seltarix.icm.icmapp.util;

/**
 * 数字校验
 */
public class NumberValidationUtils {

    /**
     * 整数或小数
     */
    public static boolean isRealNumber(String s) {
        return s != null && s.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }
}
