/*
 * Reads the LANGUAGE entry from the default shared preferences, returning an empty string when it
 * was never written.
 */
package com.seltarix.icm.icmapp.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 用户选择的界面语言（默认首选项LANGUAGE，空为跟随系统）
 */
public class Store {

    public static String getLanguageLocal(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("LANGUAGE", "");
    }
}
