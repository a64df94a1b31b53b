/*
 * Keeps a DES key in a byte array laid out as two checksum bytes, then the key bytes, then a final
 * initialized flag. The persistent form has RANDOM_LENGTH extra bytes before the flag. keyUpdate
 * writes the key and sets the flag, getKey reads it back only when the flag is set, and clearKey
 * wipes the array. setKeyAsTriple expands 8- or 16-byte input to 24 bytes before handing it to
 * setKey.
 */
package com.seltarix.javacardx.crypto;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.DESKey;
import javacard.security.KeyBuilder;

/**
 * 简单的DES key实现
 */
public class GDESKey extends GKey implements DESKey {
    public static final short CHECKSUM_OFFSET = 0;
    public static final short CHECKSUM_LENGTH = 2;
    public static final short RANDOM_LENGTH = 4;
    public static final short KEY_OFFSET = CHECKSUM_LENGTH;
    private static final byte INITIALIZED = (byte) 0x01;

    public GDESKey(short keyLength, byte keyEvent) throws CryptoException {
        // Example: a 128-bit key gives 16 bytes, so the transient array is 16+2+1 = 19 bytes and
        // the persistent one 16+2+4+1 = 23.
        short keyLength_in_bytes = (short) (keyLength >> 3);
        if ((keyEvent == JCSystem.CLEAR_ON_DESELECT) || (keyEvent == JCSystem.CLEAR_ON_RESET)) {
            value = JCSystem.makeTransientByteArray((short) (keyLength_in_bytes + CHECKSUM_LENGTH + 1), keyEvent);
        } else {
            value = new byte[(short) (keyLength_in_bytes + CHECKSUM_LENGTH + RANDOM_LENGTH + 1)];
        }
        // The high byte holds the key length in bytes, for getSize. The low byte holds keyEvent,
        // which is what getType returns and what clearKey compares with TYPE_DES.
        info = Util.makeShort((byte) keyLength_in_bytes, keyEvent);
    }

    public void setKey(byte[] keyData, short kOff) throws CryptoException {

        short kLen = (short) (getSize() >> 3);
        try {
            keyUpdate(keyData, kOff, kLen);
        } catch (CryptoException e) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
    }

    public void keyUpdate(byte[] source, short sOff, short kLen) throws CryptoException {
        SetSecureKey(source, sOff, value, KEY_OFFSET, kLen);
        // The last byte of value is the flag that isInitialized reads.
        value[(short) (value.length - 1)] = INITIALIZED;
    }

    public byte getKey(byte[] KeyData, short sOffset) {
        short kLen = (short) (getSize() >> 3);
        if (!isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        GetSecureKey(value, KEY_OFFSET, KeyData, sOffset, kLen);
        return (byte) kLen;
    }

    @Override
    public boolean isInitialized() {
        return value[(short) (value.length - 1)] == INITIALIZED;
    }

    public void setInitialized() {

    }


    public void clearKey() {
        // Whether or not this branch runs, super.clearKey zero-fills the whole array, flag byte
        // included.
        if ((byte) (info) == KeyBuilder.TYPE_DES) {
            value[(short) (value.length - 1)] = NOT_INITIALIZED;
        }
        super.clearKey();
    }


    public short getLength() {
        return 0;
    }

    public void setKeyAsTriple(byte[] tripleKeyData, short tripleOffset, short tripleKeyLength) throws CryptoException {
        switch (tripleKeyLength) {
            // No break here: with 8 bytes K, this copy puts K at 8..15, then case 16 copies K to
            // 0..7 and again to 16..23, giving K|K|K.
            case 8:
                Util.arrayCopyNonAtomic(tripleKeyData, tripleOffset, value, (short) 8, (short) 8);
            case 16:
                // With 16 bytes K1|K2 this step and the next give K1|K2|K1 in value 0..23.
                Util.arrayCopyNonAtomic(tripleKeyData, tripleOffset, value, (short) 0, tripleKeyLength);
                Util.arrayCopyNonAtomic(tripleKeyData, tripleOffset, value, (short) 16, (short) 8);
                break;
            case 24:
                setKey(tripleKeyData, tripleOffset);
                return;
            default:
                ISOException.throwIt(ISO7816.SW_WRONG_DATA);
                break;
        }
        // setKey copies from value offset 0 into value offset KEY_OFFSET, so the expanded bytes
        // end up behind the checksum bytes; System.arraycopy handles the overlapping ranges.
        setKey(value, (short) 0);
    }
}
