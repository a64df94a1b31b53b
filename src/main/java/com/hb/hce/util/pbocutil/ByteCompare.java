/*
 * Compares two byte ranges position by position, and the first differing byte decides the result.
 */
package com.hb.hce.util.pbocutil;

public class ByteCompare {
    // 按无符号字节比较：大于返回1，小于返回-1，相等返回0，参数无效或越界返回2
    public static final byte compareRange(byte[] src, short srcOffset, byte[] dest, short destOffset, short length) {
        if(dest != null && src != null && srcOffset <= src.length && destOffset <= dest.length) {
            for(short index = 0; index < length; ++index) {
                try {
                    // Masking with 255 ranks 0x80 above 0x7F; an index beyond either array is
                    // caught and gives 2, and a length of 0 gives 0.
                    short left = (short) (src[(short)(srcOffset + index)] & 255);
                    short right = (short) (dest[(short)(destOffset + index)] & 255);
                    if(left > right) {
                        return 1;
                    }

                    if(left < right) {
                        return -1;
                    }
                } catch (Exception e) {
                    return 2;
                }
            }

            return 0;
        } else {
            return 2;
        }
    }
}
