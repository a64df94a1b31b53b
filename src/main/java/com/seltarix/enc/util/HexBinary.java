/*
 * Converts each byte to two hex digits and back. encode cannot fail, while decode rejects
 * odd-length input and any non-hex character with IllegalArgumentException.
 */
package com.seltarix.enc.util;

/**
 * 十六进制编解码：encode 输出大写十六进制串，decode 接受大小写
 */
public class HexBinary {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift drops sign extension, so byte -1 (0xFF) gives index 15 and
            // "FF" rather than a negative index.
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static byte[] decode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hex string must have an even length: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            // Example: "7f" gives hi 7 and lo 15, so the byte is 0x7F.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
