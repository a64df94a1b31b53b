/*
 * Stand-in for the part of the Sophix hot-fix SDK (com.taobao.sophix.b.b) that the given
 * com.taobao.sophix.e.j reads: f, whether code caches are handled on Android 6 (JIT) devices.
 * The stand-in loads no patches, so it handles none.
 */
package com.taobao.sophix.b;

public class b {
    public static boolean f = false;
}
