/*
 * Convenience wrappers that forward to ToastUtil, Context.getString and InternetUtil.
 */
package com.seltarix.icm.icmapp.util;

import android.content.Context;

/**
 * 常用工具
 */
public class ToolKits {

    public static void showCommonTosat(Context context, boolean isLong, String text, int duration) {
        // Passes duration straight through, so the shared toast replaces any message already
        // showing.
        ToastUtil.showToast(context, text, duration);
    }

    public static String getStringbyId(Context context, int resId) {
        return context.getString(resId);
    }

    public static boolean isNetworkConnected(Context context) {
        return InternetUtil.isNetWorking(context);
    }
}
