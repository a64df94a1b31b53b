/*
 * Stores RSA key parameters in one byte array as tagged records after two reserved checksum bytes:
 * a one-byte tag, a two-byte length, then the data. setParam appends each record at
 * key_buffer_offset, optionally passing the data through the attached Cipher first, and sets that
 * parameter's bit in state. getParam locates a record by tag through the native seek and copies it
 * out. state, key_buffer_offset and modulusSize are reset together by setToInitialState. Setting
 * any parameter a second time clears the whole key.
 */
package com.seltarix.javacardx.crypto;

import com.hb.hce.util.HandleData;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.RSAPrivateKey;
import javacard.security.RSAPublicKey;

public class GRSAModExpKey extends GKey implements RSAPrivateKey, RSAPublicKey, KeyEncryption {

    public static final byte LENGTH_SIZE = 2;

    public static final byte TAG_SIZE = 1;
    public static final byte TAG_AND_LENGTH = TAG_SIZE + LENGTH_SIZE;

    public static final byte PARAMETER_MODULUS = (byte) 0x06;
    public static final byte PARAMETER_EXPONENT = (byte) 0x07;

    /**
     * Equals MODULUS_INITIALIZED | EXPONENT_INITIALIZED (16 | 15). The CRT subclass reaches the
     * same 31 with its five bits 1+2+4+8+16.
     */
    protected static final byte INITIALIZED = 31;
    private static final byte MODULUS_INITIALIZED = 16;
    private static final byte EXPONENT_INITIALIZED = 15;
    protected byte state;
    public static final short CHECKSUM_LENGTH = 2;
    protected short key_buffer_offset;
    protected short modulusSize;
    protected javacardx.crypto.Cipher cipher;


    public GRSAModExpKey(short keyLength, byte modulus_exponent) {
        setToInitialState();
        // Unlike GKey, info stores keyLength / 16, so up to 4080 bits fit in one byte, and getSize
        // shifts back by 4. Example: 2048 bits stores 128.
        short keyLength_in_bytes = (short) (keyLength >> 4);
        info = Util.makeShort((byte) keyLength_in_bytes, modulus_exponent);
        // With PARAMETER_MODULUS no buffer is allocated here; the CRT subclass passes that value
        // and allocates its own.
        if (modulus_exponent != PARAMETER_MODULUS) {
            // Leaves room for two full-length parameters plus two headers and the checksum bytes:
            // 1024 bits gives ((1087 >> 6) << 4) + 6 + 2 = 264 bytes.
            short bufferSize = (short) (((short) (keyLength + 63)) >> 6);
            bufferSize = (short) (bufferSize << 4);
            bufferSize = (short) (bufferSize + (TAG_AND_LENGTH * 2) + 2);
            value = new byte[bufferSize];
        }
    }

    public void setModulus(byte[] modulus, short modulusOffset, short modulusLength)
            throws RuntimeException {
        short setParam = setParam(modulus, modulusOffset, modulusLength, PARAMETER_MODULUS, MODULUS_INITIALIZED);
        // The modulus is already stored when this check runs, so an oversize one is wiped by
        // clearKey. For a 1024-bit key the limit is 128 bytes.
        if (setParam > (getSize() >> 3)) {
            clearKey();
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        // Adds the stored length, which can differ from modulusLength when a cipher is attached.
        modulusSize = (short) (modulusSize + setParam);
    }

    public void setExponent(byte[] exponent, short exponentOffset, short exponentLength)
            throws RuntimeException {
        setParam(exponent, exponentOffset, exponentLength, PARAMETER_EXPONENT, EXPONENT_INITIALIZED);
    }


    public void clearKey() {
        setToInitialState();
        super.clearKey();
    }

    protected void setToInitialState() {
        state = NOT_INITIALIZED;
        key_buffer_offset = CHECKSUM_LENGTH;
        modulusSize = 0;
    }

    public short getSize() {
        short kLn = Util.makeShort((byte) 0, (byte) (info >> 8));
        return (short) (kLn << 4);
    }

    public short getModulus(byte[] buf, short off) {
        return getParam(buf, off, PARAMETER_MODULUS, MODULUS_INITIALIZED);
    }

    public short getExponent(byte[] buf, short off) {
        return getParam(buf, off, PARAMETER_EXPONENT, EXPONENT_INITIALIZED);
    }

    public boolean isInitialized() {
        return state == INITIALIZED;
    }

    public boolean exponent_Initialized() {
        // True when all four low bits are set; the exponent bit value 15 fills the whole low
        // nibble.
        return (state & 0x0f) == EXPONENT_INITIALIZED;
    }


    public short getLength() {
        return modulusSize;
    }

    public short getOfs(byte number) {
        return seek(number, value);
    }

    public static native short seek(short aid, byte[] data);

    public static native short GetShort(byte[] buffer, short offset);

    protected short getParam(byte[] buff, short off, byte parameter, byte initializedMask) {
        if ((state & initializedMask) != initializedMask) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }

        short offset = getOfs(parameter);
        // The offset from getOfs is read as the two-byte length field, with the data right after
        // it.
        short paramLen = GetShort(value, offset);
        offset += 2;
        if (parameter == PARAMETER_EXPONENT) {
            short lenOfE = paramLen;
            // Leading zero bytes of the exponent are skipped: a stored 00 00 01 00 01 returns the
            // three bytes 01 00 01.
            for (short i = 0; i < lenOfE && value[offset] == 0; i++) {
                offset++;
                paramLen--;
            }
        }
        Util.arrayCopy(value, offset, buff, off, paramLen);
        return paramLen;
    }

    public static void SetShort(byte[] key, short KeyOffset, short value) {
        byte[] shortvalue = HandleData.shortToByteArray(value);
        // If fewer bytes remain than the converted short has, nothing is written.
        if ((key.length - KeyOffset) >= shortvalue.length) {
            System.arraycopy(shortvalue, 0, key, KeyOffset, shortvalue.length);
        }
    }

    protected short setParam(byte[] buff, short off, short paramLen, byte parameter, byte initializedMask)
            throws RuntimeException {
        short lgt = paramLen;
        short srcLgt = 0;
        // Re-setting a parameter that is already set wipes all parameters, so each one must be set
        // again afterwards.
        if ((state & initializedMask) == initializedMask) {
            clearKey();
        }
        short tempOffset = key_buffer_offset;
        value[tempOffset] = parameter;
        // The data starts after the one-byte tag and the two-byte length; the length is filled in
        // once the final size is known.
        tempOffset += (TAG_SIZE + LENGTH_SIZE);

        try {
            if (cipher == null) {
                Util.arrayCopy(buff, off, value, tempOffset, paramLen);
                srcLgt = paramLen;
            } else {
                // With a cipher, the stored length is the cipher's output length, not paramLen.
                srcLgt = cipher.doFinal(buff, off, paramLen, value, tempOffset);
            }
        } catch (CryptoException e) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        } catch (RuntimeException e) {
            throw e;
        }
        paramLen = srcLgt;
        if (!FactoryCrypto.cryptoControl((byte) 0x07, paramLen, parameter)) {
            // The key is cleared before the exception only when the stored length differs from the
            // input length.
            if (lgt != paramLen) {
                clearKey();
            }
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        SetShort(value, (short) (tempOffset - LENGTH_SIZE), paramLen);
        // The next record is appended right after this one.
        key_buffer_offset = (short) (tempOffset + paramLen);
        state |= initializedMask;
        return paramLen;

    }

    public void setInitialized() {
        // Marks the key fully set without checking state, and sets modulusSize to the full key
        // size in bytes, e.g. 128 for 1024 bits.
        modulusSize = (short) (getSize() >> 3);
        state = INITIALIZED;
    }

    public javacardx.crypto.Cipher getKeyCipher() {
        return cipher;
    }


    public void setKeyCipher(javacardx.crypto.Cipher keyCipher) {
        this.cipher = keyCipher;
    }

}
