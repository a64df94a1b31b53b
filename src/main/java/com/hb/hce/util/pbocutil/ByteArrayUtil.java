/*
 * Static byte-array helpers that take short offsets: big-endian short read and write, range
 * equality, range fill, and a copy limited to the destination's free space.
 */
package com.hb.hce.util.pbocutil;

import java.util.Arrays;

import com.hb.hce.trade.BufferUtil;

public class ByteArrayUtil {
    /**
     * Returns 0 when length bytes match from both offsets, and -1 at the first difference or when
     * an offset lies past its array's end; a length of 0 gives 0.
     */
    public static final byte matchRange(byte[] src, short srcOffset, byte[] dest, short destOffset, short length) {
        int index = 0;
        if (src.length - srcOffset < 0 || dest.length - destOffset < 0) {
            return (byte) -1;
        }
        while (index < length) {
            if (src[srcOffset + index] != dest[destOffset + index]) {
                return (byte) -1;
            }
            index++;
        }
        return (byte) 0;
    }

    public static final short readShort(byte[] buffer, short offset) {
        // The low byte is masked with 255 so its sign can't reach the high bits, e.g. {0x12, 0xAB}
        // reads as 0x12AB.
        return (short) ((buffer[offset] << 8) | (buffer[(short) (offset + 1)] & 255));
    }

    public static final short writeShort(byte[] buffer, short offset, short value) {
        // Stores the high byte, then the low byte, and returns offset + 2; when BufferUtil reports
        // zero for both checks, initStub and resetStub bracket the write, and releaseStub runs
        // before a RuntimeException is rethrown.
        if (BufferUtil.zeroByteFor(buffer) == (byte) 0) {
            boolean initCritical;
            if (BufferUtil.zeroByte() == (byte) 0) {
                initCritical = true;
            } else {
                initCritical = false;
            }
            try {
                if (initCritical) {
                    BufferUtil.initStub();
                }
                buffer[offset] = (byte) (value >> 8);
                buffer[(short) (offset + 1)] = (byte) value;
                if (initCritical) {
                    BufferUtil.resetStub();
                }
            } catch (RuntimeException e) {
                if (initCritical) {
                    BufferUtil.releaseStub();
                }
                throw e;
            }
        } else {
            buffer[offset] = (byte) (value >> 8);
            buffer[(short) (offset + 1)] = (byte) value;
        }
        return (short) (offset + 2);
    }

    public static final short fill(byte[] buffer, short offset, short length, byte value) {
        // Returns length, not the end offset.
        Arrays.fill(buffer, offset, offset + length, value);
        return length;
    }

    // 复制长度以目标数组剩余空间为上限；任一数组为null时返回null
    public static final byte[] copyBytes(byte[] src, short srcOffset, byte[] dest, short destOffset, short length) {
        byte[] result = null;
        if (!(src == null || dest == null)) {
            // For dest of length 10, destOffset 6 and length 8, only 4 bytes are copied.
            System.arraycopy(src, srcOffset, dest, destOffset, length > dest.length - destOffset ? (int) ((short) (dest.length - destOffset)) : (int) length);
            result = dest;
        }
        return result;
    }
}
