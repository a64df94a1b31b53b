/*
 * Computes and checks a 16-byte AES MAC by passing data through a CipherAESCBC built with
 * ALG_AES_BLOCK_128_CBC_NOPAD and initialised for encryption in both sign and verify mode. update
 * streams data with flag 0x00. sign and verify pass the last chunk with flag 0x01, then read or
 * compare the cipher's ICV. init must run first to set the mode and the key.
 */
package com.seltarix.javacardx.crypto;

import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.Signature;

public class SignatureAES extends Signature {
    private static final short MAC128_LENGTH = 16;
    protected CipherAESCBC cipher;
    protected GKey key;
    protected byte transformation;
    protected byte mode;

    public SignatureAES(byte theMode, boolean externalAccess) {
        cipher = new CipherAESCBC(javacardx.crypto.Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, externalAccess);
        // The constructor argument is kept only as the value getAlgorithm returns.
        transformation = theMode;
    }

    @Override
    public byte getAlgorithm() {
        return transformation;
    }

    @Override
    public short getLength() throws CryptoException {
        GKey theKey = cipher.key;
        if (theKey == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }

        if (!theKey.isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }

        return MAC128_LENGTH;
    }

    @Override
    public void init(Key theKey, byte theMode) throws CryptoException {
        if ((theMode != MODE_SIGN) && (theMode != MODE_VERIFY)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        this.mode = theMode;
        // Verifying recomputes the MAC, so the cipher is set to encrypt in both modes.
        cipher.init(theKey, javacardx.crypto.Cipher.MODE_ENCRYPT);
    }

    @Override
    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException {
        if ((theMode != MODE_SIGN) && (theMode != MODE_VERIFY)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        this.mode = theMode;
        cipher.init(theKey, javacardx.crypto.Cipher.MODE_ENCRYPT, bArray, bOff, bLen);
    }

    @Override
    public short sign(byte[] inBuff, short inOffset, short inLength,
                      byte[] sigBuff, short sigOffset) throws CryptoException {
        if (mode != MODE_SIGN) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }

        cipher.update(inBuff, inOffset, inLength, (byte) 0x01);
        // Throws if the key is not set or not initialised; otherwise the result is 16.
        short length = getLength();
        cipher.getICV(sigBuff, sigOffset, length);
        return length;
    }

    @Override
    public void update(byte[] inBuff, short inOffset, short inLength) throws CryptoException {
        cipher.update(inBuff, inOffset, inLength, (byte) 0x00);
    }

    @Override
    public boolean verify(byte[] inBuff, short inOffset, short inLength,
                          byte[] sigBuff, short sigOffset, short sigLength) throws CryptoException {
        // This runs before the mode check, so a missing or uninitialised key is reported ahead of
        // INVALID_INIT.
        short lgt = getLength();

        if (mode != MODE_VERIFY) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }

        cipher.update(inBuff, inOffset, inLength, (byte) 0x01);
        short compareToICV = cipher.compareToICV(sigBuff, sigOffset, lgt);
        // verify resets the ICV after comparing it; sign leaves it as it is.
        cipher.resetICV();
        // True only when sigLength is 16 and compareToICV returns 0. A shorter or longer signature
        // fails even if its first 16 bytes match.
        return !(sigLength != lgt || compareToICV != 0);
    }

}
