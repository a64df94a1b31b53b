/*
 * Stores an AES key either as given or after running it through an attached Cipher. setKey picks
 * the path from the cipher's runtime class. With no cipher, the caller's bytes go straight to
 * keyUpdate. With a cipher, its output is written into value just past the two checksum bytes, and
 * keyUpdate is then fed from value itself. Any exception in the cipher step comes out as
 * CryptoException ILLEGAL_VALUE.
 */
package com.seltarix.javacardx.crypto;

import javacard.security.CryptoException;

/**
 * 实现了cipher封装key的功能
 */
public class GAESKeyCipher extends GAESKey implements KeyEncryption {
    public static final short CHECKSUM_OFFSET = 0;
    public static final short CHECKSUM_LENGTH = 2;
    public static final short RANDOM_LENGTH = 4;
    public static final short KEY_OFFSET = CHECKSUM_LENGTH;
    private static final byte INITIALIZED = (byte) 0x01;
    protected javacardx.crypto.Cipher cipher;

    public GAESKeyCipher(short keyLength, byte keyEvent) throws CryptoException {
        super(keyLength, keyEvent);
    }

    public javacardx.crypto.Cipher getKeyCipher() {
        return cipher;
    }


    public void setKey(byte[] keyData, short kOff) throws CryptoException {
        // Key length in bytes from the bit size, e.g. 128 bits >> 3 = 16.
        short kLen = (short) (getSize() >> 3);
        byte[] source = value;
        try {
            if (cipher == null) {
                //如果cipher为null直接拷贝明文
                source = keyData;
            } else {
                if (cipher instanceof CipherAES) {
                    cipher.doFinal(keyData, kOff, kLen, value, CHECKSUM_LENGTH);
                    // Repoints the source offset at the cipher output, so keyUpdate reads from
                    // value instead of keyData.
                    kOff = CHECKSUM_LENGTH;

                } else if (cipher instanceof CipherDES) {
                    byte algorithm = cipher.getAlgorithm();
                    if (algorithm == javacardx.crypto.Cipher.ALG_DES_CBC_ISO9797_M2
                            || algorithm == javacardx.crypto.Cipher.ALG_DES_ECB_ISO9797_M2) {
                        // ISO9797 method 2 padding adds at least one byte, so one extra 8-byte
                        // block is fed in: a 16-byte key reads 24 input bytes.
                        cipher.doFinal(keyData, kOff, (short) (kLen + 8), value, CHECKSUM_LENGTH);
                    } else {
                        cipher.doFinal(keyData, kOff, kLen, value, CHECKSUM_LENGTH);
                    }
                    kOff = CHECKSUM_LENGTH;
                }
            }
        } catch (Exception e) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        keyUpdate(source, kOff, kLen);
    }

    public void setKeyCipher(javacardx.crypto.Cipher keyCipher) {
        this.cipher = keyCipher;
    }

}
