/*
 * Maps error codes to message text read from the exception.properties asset. The file is loaded
 * lazily on the first lookup, and each message found is trimmed before it is returned.
 */
package com.seltarix.icm.icmapp.util;

import com.seltarix.icm.icmapp.HBApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 异常返回信息
 */
public class ExceptionMsgUtil {

    private static Properties properties;

    public static void loadAll() {
        // A new table replaces the old one before the open, so a failed read leaves an empty table
        // rather than stale entries.
        properties = new Properties();
        try {
            InputStream inputStream = HBApplication.mContext.getAssets().open("exception.properties");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            properties.load(bufferedReader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getMsg(String code) {
        // An empty table counts as not loaded, so a failed or empty load is tried again on every
        // call.
        if (properties == null || properties.isEmpty()){
            loadAll();
        }
        String message = properties.getProperty(code);
        // An unknown code returns null.
        if (message != null){
            message = message.trim();
        }
        return message;
    }
}
