/*
 * Groups static RSA signing, verification, encryption and decryption calls. Each obtains an RsaHsm
 * from EncFactory and forwards its arguments. Public keys are given in two ways: as an int, or as
 * separate modulus and exponent byte arrays. Private keys travel as Object. The overloads differ
 * in parameter count, so Java selects between them without ambiguity, and each one reaches the
 * matching RsaHsm overload. No fields are kept, so calls are independent of each other.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.HashType;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.inte.RsaHsm;
import com.seltarix.enc.hsm.util.EncFactory;

public class RsaHsmUtil {

    /**
     * Returns the signature bytes from RsaHsm unchanged, signing clearBytes with the given hash
     * and padding types.
     */
    public static byte[] genRsaSignature(HashType hashType, PaddingType paddingType, byte[] clearBytes, Object privateKey) throws Exception {
        RsaHsm util = EncFactory.<RsaHsm>getInstance(RsaHsm.class);
        return util.genRsaSignature(hashType, paddingType, clearBytes, privateKey);
    }


    /**
     * The public key here is a primitive int, so it can never be null. This overload has five
     * parameters against the next one's six.
     */
    public static boolean verifyRsaSignature(HashType hashType, PaddingType paddingType, byte[] clearBytes, byte[] signature, int publicKeyID) throws Exception {
        RsaHsm util = EncFactory.<RsaHsm>getInstance(RsaHsm.class);
        return util.verifyRsaSignature(hashType, paddingType, clearBytes, signature, publicKeyID);
    }


    /**
     * The key is supplied as raw modulus and exponent bytes instead of an int, and is passed
     * through unchanged.
     */
    public static boolean verifyRsaSignature(HashType hashType, PaddingType paddingType, byte[] clearBytes, byte[] signature, byte[] mod, byte[] publicExpnent) throws Exception {
        RsaHsm util = EncFactory.<RsaHsm>getInstance(RsaHsm.class);
        return util.verifyRsaSignature(hashType, paddingType, clearBytes, signature, mod, publicExpnent);
    }


    /**
     * Encrypts with a public key identified by an int, using the padding type given first.
     */
    public static byte[] publicKeyEnc(PaddingType sxandPaddingMode, byte[] clearByte, int publicKey) throws Exception {
        RsaHsm util = EncFactory.<RsaHsm>getInstance(RsaHsm.class);
        return util.publicKeyEnc(sxandPaddingMode, clearByte, publicKey);
    }


    /**
     * Same operation as the int overload, with the key given as modulus and exponent arrays.
     */
    public static byte[] publicKeyEnc(PaddingType sxandPaddingMode, byte[] clearByte, byte[] mod, byte[] publicExponet) throws Exception {
        RsaHsm util = EncFactory.<RsaHsm>getInstance(RsaHsm.class);
        return util.publicKeyEnc(sxandPaddingMode, clearByte, mod, publicExponet);
    }


    /**
     * Takes a padding type, like publicKeyEnc, with the private key passed as an Object.
     */
    public static byte[] privateKeyDec(PaddingType sxandPaddingMode, byte[] clearByte, Object privateKey) throws Exception {
        RsaHsm util = EncFactory.<RsaHsm>getInstance(RsaHsm.class);
        return util.privateKeyDec(sxandPaddingMode, clearByte, privateKey);
    }


    /**
     * Unlike privateKeyDec, this takes no PaddingType, so only the data and key are forwarded.
     */
    public static byte[] privateKeyEnc(byte[] clearByte, Object privateKey) throws Exception {
        RsaHsm util = EncFactory.<RsaHsm>getInstance(RsaHsm.class);
        return util.privateKeyEnc(clearByte, privateKey);
    }

    /**
     * Reverses privateKeyEnc with a public key given as an int. Like privateKeyEnc, it takes no
     * padding argument.
     */
    public static byte[] publicKeyDec(byte[] clearByte, int publicKey) throws Exception {
        RsaHsm util = EncFactory.<RsaHsm>getInstance(RsaHsm.class);
        return util.publicKeyDec(clearByte, publicKey);
    }


    /**
     * Three-argument form of publicKeyDec, where the key is given as modulus and exponent bytes.
     */
    public static byte[] publicKeyDec(byte[] clearByte, byte[] mod, byte[] entNumber) throws Exception {
        RsaHsm util = EncFactory.<RsaHsm>getInstance(RsaHsm.class);
        return util.publicKeyDec(clearByte, mod, entNumber);
    }



}
