/*
 * Keeps the last Toast in a static field so each new message first cancels the one on screen;
 * cancelToast also clears the field.
 */
package com.seltarix.icm.icmapp.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 单例Toast，新的提示替换正在显示的提示
 */
public class ToastUtil {
    private static Toast toast;

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, String text, int duration) {
        cancelToast();
        // Built from the application context so the static field holds no Activity.
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            // Nulling the field keeps a second cancel from touching the old toast.
            toast = null;
        }
    }
}
