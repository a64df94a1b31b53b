package com.hb.hce.util;

import android.util.Log;

/**
 * 打印日志调试类
 *
 */
public class Logger {

	/**
	 * 错误日志打印
	 *
	 * @param msg
	 */
	public static final void logError(String msg) {
		logError("HB_HCE", msg);
	}

	/**
	 * 错误日志打印
	 *
	 * @param tag
	 * @param msg
	 */
	public static final void logError(String tag, String msg) {
		// Null messages become "null", because android.util.Log rejects a null message.
		Log.e(tag, msg == null ? "null" : msg);
	}

	/**
	 * 错误日志打印
	 *
	 * @param msg
	 * @param t
	 */
	public static final void logError(String msg, Throwable t) {
		Log.e("HB_HCE", msg == null ? "null" : msg, t);
	}

	/**
	 * 错误日志打印
	 *
	 * @param t
	 */
	public static final void logError(Throwable t) {
		// A fixed message is used so the throwable is still logged with its stack trace.
		Log.e("HB_HCE", "exception", t);
	}

	/**
	 * 详细日志打印
	 *
	 * @param msg
	 */
	public static final void logInfo(String msg) {
		logInfo("HB_HCE", msg);
	}

	/**
	 * 详细日志打印
	 *
	 * @param tag
	 * @param msg
	 */
	public static final void logInfo(String tag, String msg) {
		Log.i(tag, msg == null ? "null" : msg);
	}

}
