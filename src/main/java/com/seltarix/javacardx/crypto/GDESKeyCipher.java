/*
 * Variant of GDESKey whose setKey can first run the incoming key through an attached DES or RSA
 * Cipher, writing the result into value after the two checksum bytes. Without a cipher the key is
 * stored as given.
 */
package com.seltarix.javacardx.crypto;

import javacard.security.CryptoException;

public class GDESKeyCipher extends GDESKey implements KeyEncryption {

    public static final short CHECKSUM_OFFSET = 0;
    public static final short CHECKSUM_LENGTH = 2;
    public static final short RANDOM_LENGTH = 4;
    public static final short KEY_OFFSET = CHECKSUM_LENGTH;
    private static final byte INITIALIZED = (byte) 0x01;
    protected javacardx.crypto.Cipher cipher;

    public GDESKeyCipher(short keyLength, byte keyEvent) throws CryptoException {

        super(keyLength, keyEvent);

    }

    public void setKey(byte[] keyData, short kOff) throws CryptoException {

        short kLen = (short) (getSize() >> 3);
        byte[] source = value;
        try {
            if (cipher == null) {
                source = keyData;
            } else if (cipher instanceof CipherDES) {

                byte algorithm = cipher.getAlgorithm();
                if (algorithm == javacardx.crypto.Cipher.ALG_DES_CBC_ISO9797_M2
                        || algorithm == javacardx.crypto.Cipher.ALG_DES_ECB_ISO9797_M2) {
                    // The padded DES input is one block longer than the key, e.g. 24 bytes for a
                    // 16-byte key.
                    cipher.doFinal(keyData, kOff, (short) (kLen + 8), value, CHECKSUM_LENGTH);
                } else {
                    cipher.doFinal(keyData, kOff, kLen, value, CHECKSUM_LENGTH);
                }
                kOff = CHECKSUM_LENGTH;
            } else if (cipher instanceof CipherRSA) {
                // The RSA input length is whatever the cipher's key reports from getLength. The
                // output must not be longer than this key's byte size, e.g. at most 16 bytes for a
                // 128-bit key.
                short realKeyLenth = cipher.doFinal(keyData, kOff, ((CipherRSA) cipher).key.getLength(), value, CHECKSUM_LENGTH);
                if (realKeyLenth > kLen) {
                    CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
                }
                kOff = CHECKSUM_LENGTH;
            }
        } catch (Exception e) {
            // This also catches the ILLEGAL_VALUE thrown just above and rethrows it with the same
            // reason.
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        // When a cipher ran, source and kOff point at its output in value; otherwise they point at
        // the caller's data.
        keyUpdate(source, kOff, kLen);
    }


    public javacardx.crypto.Cipher getKeyCipher() {

        return cipher;
    }


    public void setKeyCipher(javacardx.crypto.Cipher keyCipher) {

        this.cipher = keyCipher;

    }
}
