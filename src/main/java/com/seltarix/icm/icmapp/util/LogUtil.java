/*
 * Thin wrappers over android.util.Log at debug, info and error levels; the one-argument forms use
 * the fixed tag, and the two-argument forms pass the caller's tag through.
 */
package com.seltarix.icm.icmapp.util;

import android.util.Log;

/**
 * 日志输出，未给标签时用"icmapp"
 */
public class LogUtil {
    private static final String TAG = "icmapp";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
