/*
 * Filters and writes Android log lines. Each public method checks the global switch a_6 and the
 * minimum level b. It then prefixes the tag and flattens the message and its varargs into one
 * string before calling the matching android.util.Log method. Filtered calls return 0 instead of
 * the Log result. Both settings are static, so a change applies to every caller at once.
 */
package com.taobao.sophix.e;

import android.text.TextUtils;
import android.util.Log;

public class d {
    /**
     * Master switch checked before every level test; false silences all output.
     */
    private static boolean a_6 = true;
    /**
     * Minimum level; levels whose enum ordinal is below it are dropped, so by default V and D are
     * silent.
     */
    private static a b = a.I;

    public static void a(boolean enabled) {
        d.a_6 = enabled;
    }

    public static void a(a level) {
        if (level != null) {
            d.b = level;
            // The change itself is logged at I, so it only appears if the new level is V, D or I.
            if (a_6) {
                d.c("LogLevel", "set", "value", level);
            }
        }
    }

    public static int a(String tag, String msg, Object... args) {
        if (a_6 && b(a.V)) {
            return Log.v(a(tag), a(msg, args));
        }
        return 0;
    }

    public static int b(String tag, String msg, Object... args) {
        if (a_6 && b(a.D)) {
            return Log.d(a(tag), a(msg, args));
        }
        return 0;
    }

    public static int c(String tag, String msg, Object... args) {
        if (a_6 && b(a.I)) {
            return Log.i(a(tag), a(msg, args));
        }
        return 0;
    }

    public static int d(String tag, String msg, Object... args) {
        return a(tag, msg, null, args);
    }

    public static int a(String tag, String msg, Throwable thr, Object... args) {
        if (a_6 && b(a.W)) {
            return Log.w(a(tag), a(msg, args), thr);
        }
        return 0;
    }

    public static int e(String tag, String msg, Object... args) {
        return b(tag, msg, null, args);
    }

    public static int b(String tag, String msg, Throwable thr, Object... args) {
        if (a_6 && b(a.E)) {
            return Log.e(a(tag), a(msg, args), thr);
        }
        return 0;
    }

    private static boolean b(a level) {
        return level.ordinal() >= d.b.ordinal();
    }

    private static String a(String tag) {
        // Null or empty tags are passed through without the prefix.
        return !TextUtils.isEmpty(tag) ? "Sophix." + tag : tag;
    }

    private static String a(String msg, Object... args) {
        String formatted;
        if (msg == null && args == null) {
            formatted = "";
        } else {
            StringBuilder builder = new StringBuilder();
            if (msg != null) {
                builder.append(" ").append(msg);
            }
            // Args are appended as "key: value" pairs; an odd last arg is appended alone
            if (args != null) {
                int i = 0;

                while (true) {
                    // Example: msg "set" with args ("value", I) gives " set value: I"; with args
                    // (x, y, z) the loop pairs x with y, then appends z alone.
                    if (i + 1 < args.length) {
                        builder.append(" ");
                        builder.append(a(args[i], args[i + 1]));
                        ++i;
                        ++i;

                        continue;
                    }

                    if (i == args.length - 1) {
                        builder.append(" ");
                        builder.append(args[i]);
                    }

                    break;
                }
            }

            formatted = builder.toString();
        }

        return formatted;
    }

    /**
     * Null keys or values print as empty, e.g. (null, 5) gives ": 5".
     */
    private static String a(Object key, Object value) {
        return (key == null ? "" : key) + ": " + (value == null ? "" : value);
    }

    public static enum a {
        V,
        D,
        I,
        W,
        E;

        private a() {
        }
    }
}
