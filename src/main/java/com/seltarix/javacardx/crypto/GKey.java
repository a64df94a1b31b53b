/*
 * Base for the software keys in this package. Subclasses allocate value and pack info with the key
 * length in bytes in the high byte and a type or event byte in the low byte.
 */
package com.seltarix.javacardx.crypto;

import javacard.framework.Util;

public abstract class GKey {
    protected static final byte NOT_INITIALIZED = 0x00;
    protected byte[] value;
    protected short info;

    public static final byte PARAMETER_MESSAGE = 0x08;
    public static final byte PARAMETER_RESULT = 0x09;

    protected GKey(short keyLength) {
        super();
        short keyLength_in_bytes = (short) (keyLength >> 3);
        // Stores keyLength / 8 in the high byte and 0 in the low byte, e.g. 256 bits gives 0x2000.
        info = Util.makeShort((byte) keyLength_in_bytes, (byte) 0x00);
    }

    protected GKey() {

    }

    public short getSize() {
        // Reads the high byte as unsigned (0..255) and multiplies by 8, so sizes up to 2040 bits
        // fit.
        short kLn = Util.makeShort((byte) 0, (byte) (info >> 8));
        return (short) (kLn << 3);
    }

    public byte[] getKeyBuffer() {
        return value;
    }

    public byte getType() {
        return (byte) (info);
    }

    public void clearKey() {
        // value must already be allocated by a subclass; the code in GKey never assigns it.
        Util.arrayFillNonAtomic(value, (short) 0, (short) value.length, (byte) 0x00);
    }

    public abstract short getLength();

    public static void SetSecureKey(byte[] input, short inputOffset, byte[] KeyData, short keyOffset, short keyLength) {
        System.arraycopy(input, inputOffset, KeyData, keyOffset, keyLength);
    }

    public static void GetSecureKey(byte[] input, short inputOffset, byte[] KeyData, short keyOffset, short keyLength) {
        System.arraycopy(input, inputOffset, KeyData, keyOffset, keyLength);
    }

    protected static native void updateChecksum(byte[] data, byte key, short length);

    protected static native boolean checkChecksum(byte[] data, byte key, short length);

    public abstract boolean isInitialized();

}
