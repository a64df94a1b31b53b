/*
 * Static helpers for buffers and zero bytes. The array methods return new zero-filled arrays of
 * the given length and ignore the type argument. The stub methods do nothing.
 */
package com.hb.hce.trade;

public final class BufferUtil {
    public static void initStub() {
    }

    public static byte zeroByte() {
        return 0;
    }

    public static byte zeroByteFor(Object value) {
        return 0;
    }

    public static short[] newShortArray(short length, byte type) {
        return new short[length];
    }

    public static byte[] newByteArray(short length, byte type) {
        return new byte[length];
    }

    public static void releaseStub() {
    }

    public static void resetStub() {
    }


}
