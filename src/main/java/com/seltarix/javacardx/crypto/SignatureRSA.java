package com.seltarix.javacardx.crypto;

import javacard.framework.JCSystem;
import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.KeyBuilder;
import javacard.security.MessageDigest;
import javacard.security.Signature;

/**
 * RSA signature with a message digest, for the algorithms
 * ALG_RSA_SHA_PKCS1 and ALG_RSA_MD5_PKCS1.
 */
public class SignatureRSA extends Signature {

  public static final short MD5_DIGEST_INFOS_SIZE = 18;

  public static final short SHA_DIGEST_INFOS_SIZE = 15;
  private static final short SIGN_DATA_SIZE = 35;

  private static final short DATA_POOL_OFFSET = 43;
  private static final short DATA_POOL_SIZE = 65;
  private static final short SHA_DIGEST_INFOS_OFFSET = 93;
  private static final short SHA_STATE_OFFSET = SHA_DIGEST_INFOS_OFFSET + SHA_DIGEST_INFOS_SIZE;
  private static final short SIGN_BUFFER_SIZE = 131;
  private static final short STATE_BUFFER_SIZE = 23;

  public static final short RSA_SIGN = 0;
  public static final short RSA_VERIF = 1;

  protected GKey key;
  protected byte mode;

  protected MessageDigestPK md;
  protected byte[] shaBuff;

  protected byte transformation;

  /**
   * A missing key shows up as a NullPointerException from isInitialized and is reported as
   * INVALID_INIT. An uninitialized key is reported as UNINITIALIZED_KEY.
   */
  protected void check_consistency() throws CryptoException {
    try {
      if (!key.isInitialized()) {
        CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
      }
    } catch (NullPointerException e) {
      CryptoException.throwIt(CryptoException.INVALID_INIT);
    }
  }

  /**
   * Constructor.
   * 
   * <p>
   * Creates its own message digest and, for the SHA and MD5 PKCS1 algorithms,
   * a transient buffer receiving the hash.
   */
  public SignatureRSA(byte transformation, boolean externalAccess) {
    short sSize = 0;
    byte bMDType = MessageDigest.ALG_SHA;

    this.transformation = transformation;

    // Only the SHA and MD5 PKCS1 IDs size the hash buffer. Any other ID leaves shaBuff null, and
    // the digest defaults to SHA.
    switch (transformation) {
    case ALG_RSA_SHA_PKCS1:
      sSize = MessageDigest.LENGTH_SHA;
      break;

    case ALG_RSA_MD5_PKCS1:
      bMDType = MessageDigest.ALG_MD5;
      sSize = MessageDigest.LENGTH_MD5;
      break;
    default:
      break;
    }

    if (sSize != 0) {
      // With external access the buffer survives deselect and is cleared only on reset. Otherwise
      // it is cleared on deselect.
      shaBuff = JCSystem.makeTransientByteArray(sSize,
          externalAccess ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);
    }

    md = new MessageDigestPK(bMDType, externalAccess);
  }

  /**
   * Constructor.
   * 
   * <p>
   * Uses the given message digest and the given array as buffer for the hash.
   * The message digest has to match the algorithm and the array has to be
   * large enough to hold the hash.
   */
  public SignatureRSA(byte transformation, MessageDigest oMD, byte[] baSHA) {
    short sSize = 0; // do not allocate magical array;
    short sMDType = MessageDigest.ALG_SHA;

    this.transformation = transformation;

    switch (transformation) {
    case ALG_RSA_SHA_PKCS1:
      sSize = MessageDigest.LENGTH_SHA;
      break;

    case ALG_RSA_MD5_PKCS1:
      sMDType = MessageDigest.ALG_MD5;
      sSize = MessageDigest.LENGTH_MD5;
      break;
    default:
      break;
    }

    if (sSize != 0) {

      // The caller's array must hold at least the hash length, for example 20 bytes for SHA. It is
      // used directly, not copied.
      if (baSHA.length < sSize) {
        CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
      }
      shaBuff = baSHA;
    }

    // check message digest
    if (oMD.getAlgorithm() != sMDType) {
      CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
    }

    md = (MessageDigestPK) oMD;
  }

  /**
   * Returns the signature/verification algorithm. The algorithm is specified
   * using the bAlg constants (ALG_XXXX_XXXX).
   * 
   * @return signature/verification algorithm
   */
  public byte getAlgorithm() {
    return transformation;
  }

  /**
   * Initialises the Signature object with the appropriate Key. This method
   * should be used to initialise signature objects that use private key
   * primitives to sign and public key primitives to verify.
   * 
   * @param theKey
   *            the key object to be used for signing.
   * @param theMode
   *            one of MODE_SIGN or MODE_VERIFY.
   * @exception CryptoException
   *              with the following reason codes:
   *              <UL>
   *              <LI> CryptoException.ILLEGAL_VALUE if the opMode argument does
   *              not contain a valid value or does not fit the key type.
   *              <LI> CryptoException.UNINITIALIZED_KEY if key is an
   *              uninitialized key object.
   */
  public void init(Key theKey, byte theMode) throws CryptoException {
    // Control the key and mode
    if (theKey != null) {
      if (!theKey.isInitialized())
        CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);

      short keyType = theKey.getType();
      // Verify accepts only a public RSA key. Sign accepts a private key in either plain or CRT
      // form. Any other pairing, or a null key, falls through to ILLEGAL_VALUE.
      if ((theMode == MODE_VERIFY && keyType == KeyBuilder.TYPE_RSA_PUBLIC)
          || (theMode == MODE_SIGN
          && (keyType == KeyBuilder.TYPE_RSA_PRIVATE || keyType == KeyBuilder.TYPE_RSA_CRT_PRIVATE))) {
        // The digest is reset on every successful init, so any message accumulated earlier is
        // discarded.
        md.reset();
        // Key and mode change only on success, so a rejected init leaves the previous state
        // usable.
        key = (GKey) theKey;
        mode = theMode;

        return;
      }
    }
    CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
  }

  /**
   * Initialisation with algorithm specific parameters is not supported.
   * 
   * @exception CryptoException
   *              always with CryptoException.ILLEGAL_VALUE.
   */
  public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen)
      throws CryptoException

  {
    // Every call throws, whatever the arguments, so this object can only be initialised through
    // init(Key, byte).
    CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
  }

  /**
   * Returns the size of the signature data that results from a signature
   * operation. Can be used to determine buffer size for storing the signature.
   * <p>
   * 
   * @return size of the signature data in bytes
   * @exception CryptoException
   *              with one of the following reason codes: INVALID_INIT if no
   *              key is set; UNINITIALIZED_KEY if the key is an uninitialized
   *              key object.
   */
  public short getLength() {

    // Check if the key is initialised and correctly
    check_consistency();

    // Return the key's length
    return key.getLength();
  }

  /**
   * Accumulates a signature of the input data.
   * <p>
   * 
   * @param inBuff
   *            the input buffer containing the input message portion.
   * @param inOffset
   *            the offset into the input buffer at which the message begins.
   * @param inLength
   *            the byte length of the input message.
   * @exception CryptoException
   *              with the following reason codes:
   *              <UL>
   *              <LI> CryptoException.UNINITIALIZED_KEY if key is an
   *              uninitialized key object.
   *              <LI> CryptoException.INVALID_INIT if no key is set.
   *              </UL>
   */
  public void update(byte[] inBuff, short inOffset, short inLength) throws CryptoException {

    // Check if the key is initialised and correctly
    check_consistency();

    // Update the hash function
    md.update(inBuff, inOffset, inLength);
  }

  /**
   * Generates the signature of all/last input data.
   * <p>
   * 
   * @param inBuff
   *            the input buffer of data to be signed.
   * @param inOffset
   *            the offset into the input buffer at which to begin signing data.
   * @param inLength
   *            the byte length to sign.
   * @param sigBuff
   *            the buffer for the signature.
   * @param sigOffset
   *            the offset into the signature buffer at which the signature is
   *            stored.
   * @return number of bytes in resulting signature
   * @exception CryptoException
   *              with the following reason codes:
   *              <UL>
   *              <LI> CryptoException.UNINITIALIZED_KEY if the key is an
   *              uninitialized key object.
   *              <LI> CryptoException.INVALID_INIT if the object is not
   *              initialised for signing.
   *              </UL>
   */

  public short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset)
      throws CryptoException {
    // Check the mode
    if (mode != MODE_SIGN) {
      CryptoException.throwIt(CryptoException.INVALID_INIT);
    }

    // Check if the key is initialised
    if (!key.isInitialized()) {
      CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
    }

    // apply hash and copy it into _shaBuff
    md.doFinal(inBuff, inOffset, inLength, shaBuff, (short) 0);

    // RSA signature
    return RSASign((GKey) key, sigBuff, sigOffset, (short) 0, (short) 0, transformation, shaBuff);

  }

  /**
   * Accumulates a signature of the input data and verifies if the signature of
   * all previously accumulated data is the same as the sig parameter after
   * completing the signature accumulation.
   * <p>
   * 
   * @param inBuff
   *            the input buffer containing the signed message or a portion
   *            thereof.
   * @param inOffset
   *            the offset into the input buffer at which the signed message
   *            begins.
   * @param inLength
   *            the byte length of the signed message.
   * @param sigBuff
   *            the input buffer contain the signature to be verified.
   * @param sigOffset
   *            the offset into the input buffer at which the signature begins.
   * @param sigLength
   *            the byte length of the signature data.
   * @return true if signature verifies false otherwise.
   * @exception CryptoException
   *              with the following reason codes:
   *              <UL>
   *              <LI> CryptoException.UNINITIALIZED_KEY if the key is an
   *              uninitialized key object.
   *              <LI> CryptoException.INVALID_INIT if the object is not
   *              initialised for verification.
   *              </UL>
   */
  public boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff,
      short sigOffset, short sigLength) throws CryptoException {
    boolean isOK = false;

    // Check the mode
    if (mode != MODE_VERIFY) {
      CryptoException.throwIt(CryptoException.INVALID_INIT);
    }

    // Check if the key is initialised
    if (!key.isInitialized()) {
      CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
    }

    // Check the signarue length
    if (sigLength != getLength()) {
      return isOK;
    }

    // apply hash and builds the string to verify
    md.doFinal(inBuff, inOffset, inLength, shaBuff, (short) 0);

    // RSA verification
    if (RSAVerif((GKey) key, sigBuff, sigOffset, sigLength, RSA_VERIF, transformation, shaBuff) == 1) {
      isOK = true;
    }

    return isOK;
  }

  /**
   * Compute the signature (with padding) using the given hash.
   * 
   * @param key
   *          RSA key.
   * @param pSig
   *          signature output.
   * @param iSig
   *          offset of the signature in the signature output array
   * @param type
   *          type of the signature : RSA_SIGN = 0 : compute signature
   * @param mode
   *          mode of execution
   * @param mode_md
   *          signature algorithm
   * @param iHash
   *          hash result.
   * @return number of bytes in resulting signature
   */
  protected static native short RSASign(GKey key, byte[] pSig, short iSig, short type, short mode,
      short mode_md, byte[] iHash);

  /**
   * Compute the verification (with padding) using the given hash.
   * 
   * @param key
   *          RSA key.
   * @param pSig
   *          signature to verify.
   * @param iSig
   *          offset of the signature in the signature array
   * @param sigLength
   *          length of the signature.
   * @param type
   *          type of the signature :<br>
   *          RSA_VERIF = 1 : compute verification<br>
   * @param mode_md
   *          signature algorithm
   * @param iHash
   *          hash result.
   * @return 1 if signature verification OK
   */
  public static native byte RSAVerif(GKey key, byte[] pSig, short iSig, short sigLength,
      short type, short mode_md, byte[] iHash);
}
