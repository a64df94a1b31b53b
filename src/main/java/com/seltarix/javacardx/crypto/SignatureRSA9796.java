package com.seltarix.javacardx.crypto;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.Signature;

/**
 * Standard JC Signature class ALG_RSA_ISO9796
 */
public class SignatureRSA9796 extends SignatureRSA {
    private byte transientType;

    public SignatureRSA9796(byte transformation, boolean externalAccess) {
        super(transformation, externalAccess);
        // Picks the same clearing rule as the superclass uses for its hash buffer, so the message
        // buffer allocated later follows it.
        transientType = externalAccess ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT;
    }

    public void init(Key theKey, byte theMode) throws CryptoException {
        super.init(theKey, theMode);
    }

    public void update(byte[] inBuff, short inOffset, short inLength) throws CryptoException {
        super.update(inBuff, inOffset, inLength);
        messageStorage(inBuff, inOffset, inLength);
    }

    /**
     * Stores the message after a 3-byte header (stored length and a status
     * byte) and returns the stored length.
     */
    private short messageStorage(byte[] inBuff, short inOffset, short inLength) {

        // The message capacity is the key length minus 22. The buffer adds 23 bytes: a 3-byte
        // header plus room for the hash. For example, a 128-byte key gives lgt 106 and a 129-byte
        // buffer.
        short messageLength, lgt = (short) (key.getLength() - 22);

        // The buffer is allocated lazily on first use, sized from the key set at that moment. A
        // later, larger key causes a new, larger buffer to be allocated.
        if (shaBuff == null || shaBuff.length < (short) (lgt + 23)) { // allocate
            shaBuff = JCSystem.makeTransientByteArray((short) (lgt + 23), transientType);
            // Status 'K' means more data is still accepted. 'j' marks overflow, and once set it is
            // never cleared here.
            shaBuff[2] = (byte) 'K';
            messageLength = 0;
        } else {
            messageLength = GRSAModExpKey.GetShort(shaBuff, (short) 0);
        }

        // no more data
        if ((short) (messageLength + inLength) > lgt) {
            shaBuff[2] = (byte) 'j';
        }

        if (messageLength < lgt) {
            if (shaBuff[2] == (byte) 'j') { // too much
                // On overflow only the bytes that still fit are stored. The excess is dropped but
                // is still hashed by the caller.
                inLength = (short) (lgt - messageLength);
            }

            // Store the message so that padding could be added
            Util.arrayCopy(inBuff, inOffset, shaBuff, (short) (3 + messageLength), inLength);
            messageLength += inLength;
            // The stored length in bytes 0-1 is what the next call resumes from.
            GRSAModExpKey.SetShort(shaBuff, (short) 0, messageLength);
        }

        return messageLength;
    }

    /**
     * Generates the signature of all/last input data.
     * <p>
     * 
     * @param inBuff the input buffer of data to be signed.
     * @param inOffset the offset into the input buffer at which to begin signing
     *            data.
     * @param inLength the byte length to sign.
     * @param sigBuff the buffer for the signature.
     * @param sigOffset the offset into the signature buffer at which the
     *            signature is stored.
     * @return number of bytes in resulting signature
     * @exception CryptoException with one of the following reason codes:
     *              UNINITIALIZED_KEY if key is an uninitialized key object;
     *              INVALID_INIT if the object is not initialised for signing.
     */
    public short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset)
            throws CryptoException {
        // Check the mode
        if (mode != Signature.MODE_SIGN) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }

        // Check if the key is initialised and correctly
        if (!key.isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }

        short messageLength = messageStorage(inBuff, inOffset, inLength);

        // The hash is stored after the 3-byte header and the message
        md.doFinal(inBuff, inOffset, inLength, shaBuff, (short) (messageLength + 3));

        // RSA signature
        return RSASign((GKey) key, sigBuff, sigOffset, (short) 0, (short) 0, transformation, shaBuff);
    }

    public boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff,
            short sigOffset, short sigLength) throws CryptoException {
        boolean isOK = false;

        // Check the mode
        if (mode != Signature.MODE_VERIFY) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }

        // Check if the key is initialised and correctly
        if (!key.isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }

        // Check the signature length
        if (sigLength != getLength()) {
            return isOK;
        }

        short messageLength = messageStorage(inBuff, inOffset, inLength);

        // The hash is stored after the 3-byte header and the message
        md.doFinal(inBuff, inOffset, inLength, shaBuff, (short) (messageLength + 3));

        // RSA verification
        if (RSAVerif((GKey) key, sigBuff, sigOffset, sigLength, RSA_VERIF, transformation,
                shaBuff) == 1) {
            isOK = true;
        }

        return isOK;
    }
}
