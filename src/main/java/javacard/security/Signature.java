/*
 * Abstract signature and MAC engine following the Java Card API shape. Callers get an instance
 * from FactoryCrypto through getInstance, call init with a key and a sign or verify mode, feed
 * data with update, and finish with sign or verify. The byte constants are the algorithm codes
 * passed to getInstance and reported back by getAlgorithm.
 */
package javacard.security;

import com.seltarix.javacardx.crypto.FactoryCrypto;

public abstract class Signature {
    /**
     * Algorithm codes run from 1 to 23 and each value is distinct, so a code identifies one MAC or
     * signature scheme.
     */
    public static final byte ALG_AES_MAC_128_NOPAD = 18;
    public static final byte ALG_DES_MAC4_ISO9797_1_M2_ALG3 = 19;
    public static final byte ALG_DES_MAC4_ISO9797_M1 = 3;
    public static final byte ALG_DES_MAC4_ISO9797_M2 = 5;
    public static final byte ALG_DES_MAC4_NOPAD = 1;
    public static final byte ALG_DES_MAC4_PKCS5 = 7;
    public static final byte ALG_DES_MAC8_ISO9797_1_M2_ALG3 = 20;
    public static final byte ALG_DES_MAC8_ISO9797_M1 = 4;
    public static final byte ALG_DES_MAC8_ISO9797_M2 = 6;
    public static final byte ALG_DES_MAC8_NOPAD = 2;
    public static final byte ALG_DES_MAC8_PKCS5 = 8;
    public static final byte ALG_DSA_SHA = 14;
    public static final byte ALG_ECDSA_SHA = 17;
    public static final byte ALG_RSA_MD5_PKCS1 = 11;
    public static final byte ALG_RSA_MD5_PKCS1_PSS = 22;
    public static final byte ALG_RSA_MD5_RFC2409 = 16;
    public static final byte ALG_RSA_RIPEMD160_ISO9796 = 12;
    public static final byte ALG_RSA_RIPEMD160_PKCS1 = 13;
    public static final byte ALG_RSA_RIPEMD160_PKCS1_PSS = 23;
    public static final byte ALG_RSA_SHA_ISO9796 = 9;
    public static final byte ALG_RSA_SHA_PKCS1 = 10;
    public static final byte ALG_RSA_SHA_PKCS1_PSS = 21;
    public static final byte ALG_RSA_SHA_RFC2409 = 15;
    /**
     * Mode values passed as theMode to init; they select whether the instance will later be used
     * for sign or for verify.
     */
    public static final byte MODE_SIGN = 1;
    public static final byte MODE_VERIFY = 2;

    /**
     * The instance comes entirely from FactoryCrypto, so which codes are supported, and what is
     * thrown for an unsupported one, is decided there.
     */
    public static final Signature getInstance(byte algorithm, boolean externalAccess) throws CryptoException {
        return FactoryCrypto.getInstanceSignature(algorithm, externalAccess);
    }

    protected Signature() {
    }

    public abstract byte getAlgorithm();

    public abstract short getLength() throws CryptoException;

    public abstract void init(Key theKey, byte theMode) throws CryptoException;

    /**
     * Variant of init that also takes an array slice bArray[bOff, bOff+bLen) of algorithm-specific
     * data, such as an initial vector.
     */
    public abstract void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException;

    /**
     * Processes the last input slice together with any data given earlier through update, writes
     * the result into sigBuff from sigOffset, and returns its length in bytes.
     */
    public abstract short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset) throws CryptoException;

    public abstract void update(byte[] inBuff, short inOffset, short inLength) throws CryptoException;

    /**
     * Counterpart of sign: checks sigLength bytes of sigBuff at sigOffset against the accumulated
     * input and reports a match as true.
     */
    public abstract boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength) throws CryptoException;
}
