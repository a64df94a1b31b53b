/*
 * Decides whether the current device may be used: a() returns true when the static flag a is set
 * or when b() finds no reason to reject the device. b() rejects SDK levels below 14 and any model
 * and SDK pair added to b_7 through a(String, int). It also rejects builds with a non-empty
 * ro.yunos.version below SDK 21, and SDK 23 devices with dalvik.vm.usejit set to true unless the
 * static flag f it checks is true.
 */
package com.taobao.sophix.e;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class j {
    private static boolean a = false;
    /**
     * Entries are added through a(String, int) and read on each a() call.
     */
    private static List<a> b_7 = new ArrayList<>();

    private static class a {
        int b;
        String a;

        a(String modelName, int sdkVersion) {
            this.a = modelName;
            this.b = sdkVersion;
        }
    }

    public static void a(String modelName, int sdkVersion) {
        d.b("SupportUtils", "addModelToBlackList", "modelName", modelName, "sdkVersion", Integer.valueOf(sdkVersion));
        b_7.add(new a(modelName, sdkVersion));
    }

    public static boolean a() {
        return a || !b();
    }

    private static boolean b() {
        String modelName = Build.MODEL;
        int versionCode = Build.VERSION.SDK_INT;
        if (versionCode >= 14) {
            // An entry with sdk version 0 matches every version of the model
            for (a entry : b_7) {
                // E.g. an entry with sdkVersion 0 rejects its model on SDK 19 and 28 alike, while
                // sdkVersion 19 rejects it only on 19.
                if ((versionCode == entry.b || entry.b == 0) && modelName.equals(entry.a)) {
                    return true;
                }
            }
            try {
                // android.os.SystemProperties is not part of the public SDK, so it is reached by
                // reflection, with the method lookup done by g.a.
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method getMethod = g.a(systemProperties, "get", String.class);
                String yunProp = (String) getMethod.invoke(null, "ro.yunos.version");
                if (!TextUtils.isEmpty(yunProp)) {
                    d.c("SupportUtils", "isInBlackList", "yun os version", yunProp);
                    if (Build.VERSION.SDK_INT < 21) {
                        d.e("SupportUtils", "isInBlackList", "don't support this yun os device");
                        return true;
                    }
                }
                if (Build.VERSION.SDK_INT == 23 && !com.taobao.sophix.b.b.f) {
                    String code_cache_enabled_prop = (String) getMethod.invoke(null, "dalvik.vm.usejit");
                    if (!TextUtils.isEmpty(code_cache_enabled_prop)) {
                        if (code_cache_enabled_prop.equals("true")) {
                            d.e("SupportUtils", "isInBlackList", "don't support art device with jit enabled of low version");
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // A reflection failure is logged at error level with the exception, and the device
                // then counts as supported.
                d.b("SupportUtils", "isInBlackList", e, new Object[0]);
            }
            return false;
        }
        d.e("SupportUtils", "isInBlackList", "don't support sdk " + versionCode);
        return true;
    }
}
