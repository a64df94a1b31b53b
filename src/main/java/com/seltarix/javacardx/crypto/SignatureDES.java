package com.seltarix.javacardx.crypto;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.Signature;

/**
 * internal implementation of standard JC Signature class
 */
public class SignatureDES extends Signature {
    private static final short MAC8_LENGTH = 8;
    /** algorithm DES-MAC8 */

    public static final byte ALG_DES_MAC8_NOPAD_ISO9797_ALGO3 = 0x72;
    public static final byte SW_TRUE = 0x4E;
    public static final byte SW_FALSE = (byte) 0xB2;
    public static final byte SW_ERROR = 0x7C;
    protected GKey key;
    protected byte mode;
    protected CipherCBC cipher;
    protected byte transformation;

    public SignatureDES(byte transformation, boolean externalAccess) {
        byte algoCipher;

        // Maps the signature algorithm ID onto the algorithm ID handed to CipherCBC: IDs 0-2 give
        // 1, 3-4 give 2, 5-6 give 3, and any other ID gives 19. Negative IDs also fall into the
        // first branch.
        if (transformation < 3)
            algoCipher = 1;
        else if (transformation < 5)
            algoCipher = 2;
        else if (transformation < 7)
            algoCipher = 3;
        else
            algoCipher = 19;

        cipher = new CipherCBC(algoCipher, externalAccess);
        this.transformation = transformation;
    }

    /**
     * Returns the signature/verification algorithm. The algorithm is specified
     * using the algorithm ID.
     * 
     * @return signature/verification algorithm
     */
    public byte getAlgorithm() {
        return transformation;
    }

    /**
     * Initialises the Signature object with the appropriate Key. This method
     * should be used to initialise signature objects that use symmetric key
     * primitives.
     * 
     * @param theKey the key object to be used for signing.
     * @param theMode one of MODE_SIGN or MODE_VERIFY.
     * @exception CryptoException with one of the following reason codes:
     *              ILLEGAL_VALUE if the opMode argument does not contain a
     *              valid value or is not supported.
     */
    public void init(Key theKey, byte theMode) throws CryptoException {
        if (theMode != MODE_SIGN && theMode != MODE_VERIFY)
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);

        // The mode is recorded before the cipher init. If the key is rejected there, the stored
        // mode has already changed.
        mode = theMode;
        // check the key in the cipher init method
        cipher.init(theKey, (byte) 2);
    }

    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException {
        if (theMode != MODE_SIGN && theMode != MODE_VERIFY)
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);

        mode = theMode;
        cipher.init(theKey, (byte) 2, bArray, bOff, bLen);
    }

    /**
     * Returns the size of the signature data that results from a signature
     * operation. Can be used to determine buffer size for storing the
     * signature.
     * <p>
     * 
     * @return size of the signature data in bytes
     */
    public short getLength() throws CryptoException {
        GKey k = cipher.key;
        if (k == null)
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        if (!k.isInitialized())
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        // The length depends only on the parity of the algorithm ID: even IDs give 8 >> 0 = 8
        // bytes, odd IDs give 8 >> 1 = 4 bytes. The key checks come first, so an object without a
        // key throws instead of reporting a length.
        return (short) (MAC8_LENGTH >> ((short) transformation % 2));
    }

    /**
     * Accumulates a signature of the input data. This method requires temporary
     * storage of internal state. It is advisable to check with Java Card VM
     * implementation whether sufficient transient space is available before
     * invoking it.
     * <p>
     * 
     * @param inBuff the input buffer containing the input message portion.
     * @param inOffset the offset into the input buffer at which the message
     *            begins.
     * @param inLength the byte length of the input message.
     */

    public void update(byte[] inBuff, short inOffset, short inLength) throws CryptoException {
        cipher.update(inBuff, inOffset, inLength, (byte) 0);
    }

    /**
     * Generates the signature of all/last input data. A call to this method
     * also resets this Signature object to the state it was in when previously
     * initialized via a call to init(). That is, the object is reset and
     * available to sign another message.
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
     *              INVALID_INIT if the object is not initialised for signing;
     *              UNINITIALIZED_KEY if key is an uninitialized key object.
     */
    public short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset)
            throws CryptoException {
        if (mode != MODE_SIGN)
            CryptoException.throwIt(CryptoException.INVALID_INIT);

        // Mode 1 finishes the MAC over the last block. Mode 0 in update only accumulates.
        cipher.update(inBuff, inOffset, inLength, (byte) 1);

        short lgt = getLength();
        cipher.getICV(sigBuff, sigOffset, lgt);
        return lgt;
    }

    /**
     * Accumulates a signature of the input data and verifies if the signature
     * of all previously accumulated data is the same as the sig parameter after
     * completing the signature accumulation. A call to this method also resets
     * this signature object to the state it was in when previously initialized
     * via a call to init(). That is, the object is reset and available to verify
     * another message. <p>
     * 
     * @param inBuff the input buffer containing the signed message or a portion
     *            thereof.
     * @param inOffset the offset into the input buffer at which the signed
     *            message begins.
     * @param inLength the byte length of the signed message.
     * @param sigBuff the input buffer contain the signature to be verified.
     * @param sigOffset the offset into the input buffer at which the signature
     *            begins.
     * @param sigLength the byte length of the signature data.
     * @return true if signature verifies false otherwise.
     * @exception CryptoException with one of the following reason codes:
     *              INVALID_INIT if the object is not initialised for
     *              verification; UNINITIALIZED_KEY if key is an uninitialized
     *              key object.
     */
    public boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset,
            short sigLength) throws CryptoException {
        boolean isOK = true;
        short c;
        // getLength runs before the mode check, so a missing or uninitialized key throws its key
        // exception before INVALID_INIT is considered.
        short lgt = getLength();

        if (mode != MODE_VERIFY)
            CryptoException.throwIt(CryptoException.INVALID_INIT);

        cipher.update(inBuff, inOffset, inLength, (byte) 1);
        // The computed MAC is compared over the expected length, not over sigLength. A wrong
        // sigLength is still rejected afterwards, but only once the ICV has been reset.
        c = cipher.compareToICV(sigBuff, sigOffset, lgt);
        // Resetting the ICV puts the object back in its post-init state, so the next message
        // starts a fresh MAC.
        cipher.resetICV();

        if ((sigLength != lgt) || (c != 0)) {
            isOK = false;
        }
        return isOK;
    }

    public byte secureVerify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset,
            short sigLength) throws CryptoException {
        short c;
        short c2;

        if (mode != MODE_VERIFY)
            CryptoException.throwIt(CryptoException.INVALID_INIT);

        cipher.update(inBuff, inOffset, inLength, (byte) 1);
        // the comparison is done twice on purpose
        c = cipher.compareToICV(sigBuff, sigOffset, sigLength);
        // The second compare must stay. The result counts as a match only when both comparisons
        // return 0.
        c2 = cipher.compareToICV(sigBuff, sigOffset, sigLength);
        cipher.resetICV();

        // Returns the byte codes SW_TRUE or SW_FALSE instead of a boolean. The length is checked
        // only after both comparisons, which ran over sigLength.
        return (sigLength == getLength() && c == 0 && c2 == 0) ? SW_TRUE : SW_FALSE;
    }

    /**
     * Update the signature value. This way the apdu like :
     * first_frame->N*intermediate_frame->last_frame can neatly be handled.
     * First transmit the first_frame, clear apdu buffer, then call
     * verifyAndKeepICV, clear the apdu buffer, and finally call signAndKeepICV.
     */
    public void verifyAndKeepICV(byte[] baBuffer, short sLength) throws CryptoException {
        byte bCla = baBuffer[0];
        // Clearing the two low bits of the CLA byte makes the MAC independent of the
        // secure-messaging indication. The original byte is restored right after the update.
        baBuffer[0] &= ~3; // handle any possible secure messaging
        // This overrides the transformation chosen in the constructor for all later operations on
        // this cipher.
        cipher.transformation = 19;
        cipher.update(baBuffer, (short) 0, sLength, (byte) 0);
        baBuffer[0] = bCla;

        // now compare to incomming MAC
        if (cipher.compareToICV(baBuffer, sLength, MAC8_LENGTH) != 0) {
            ISOException.throwIt(ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
        }
        // the ICV is intentionally not reset
    }

    public void signAndKeepICV(byte[] inBuff, short inOffset, short inLength) throws CryptoException {
        // Mode 1 is the final block, the same mode sign uses. Unlike sign, nothing is read out and
        // the ICV is not reset, so chaining continues.
        cipher.update(inBuff, inOffset, inLength, (byte) 1);
        // the ICV is intentionally not reset
    }

    public void setICV(byte[] baBuffer, short sOffset) {
        cipher.setICV(baBuffer, sOffset);
    }

    public void getICV(byte[] baBuffer, short sOffset) {
        cipher.getICV(baBuffer, sOffset);
    }

    public static byte des_8bytekey = 0;
}
