/*
 * Forwards to android.util.Log at four levels, each gated by the public, mutable LOG_ON flag, so
 * setting it false silences all of them.
 */
package com.seltarix.icm.icmlib.LogManagerMiddWare;

import android.util.Log;

/**
 * 中间件日志输出
 */
public class LogManagerMiddWare {
    public static boolean LOG_ON = true;

    public static void MiddAndTransV(String tag, String msg) {
        if (LOG_ON) Log.v(tag, msg);
    }

    public static void MiddAndTransD(String tag, String msg) {
        if (LOG_ON) Log.d(tag, msg);
    }

    public static void MiddAndTransI(String tag, String msg) {
        if (LOG_ON) Log.i(tag, msg);
    }

    public static void MiddAndTransE(String tag, String msg) {
        if (LOG_ON) Log.e(tag, msg);
    }
}
