/*
 * Offers static SM2 signing, verification, encryption and decryption calls. Each call fetches an
 * Sm2Hsm from EncFactory and returns its result directly. The signing overloads differ in how the
 * private key is given: as an int in one, or as raw key bytes together with the public key in the
 * other. The int outFormat and inFormat values are passed through without any checking. No state
 * is kept between calls.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.inte.Sm2Hsm;
import com.seltarix.enc.hsm.util.EncFactory;

public class Sm2HsmUtil {

    /**
     * Four-argument form that identifies the private key by an int.
     */
    public static byte[] genSm2Signature(byte[] userID,
                                         byte[] message, int inPrivateKeyID,
                                         int outFormat) throws Exception {
        Sm2Hsm util = EncFactory.<Sm2Hsm>getInstance(Sm2Hsm.class);
        return util.genSm2Signature(userID, message,
                inPrivateKeyID, outFormat);
    }


    /**
     * Five-argument form that takes the private and public keys as byte arrays. The keys reach
     * Sm2Hsm in the order shown in the call below, not in the order of this signature.
     */
    public static byte[] genSm2Signature(byte[] userID,
                                         byte[] message,
                                         byte[] inputPrivateKey,
                                         byte[] inputPublicKey,
                                         int outFormat) throws Exception {
        Sm2Hsm util = EncFactory.<Sm2Hsm>getInstance(Sm2Hsm.class);
        return util.genSm2Signature(userID, message,
                inputPublicKey, inputPrivateKey, outFormat
        );
    }


    /**
     * Returns the implementation's boolean verdict as is. inputPublicKey is an Object, so any key
     * form the implementation accepts passes through.
     */
    public static boolean verifySM2Signature(byte[] userID, byte[] message, byte[] signature,
                                             Object inputPublicKey, int inFormat) throws Exception {
        Sm2Hsm util = EncFactory.<Sm2Hsm>getInstance(Sm2Hsm.class);
        return util.verifySM2Signature(userID, message, signature, inputPublicKey, inFormat
        );
    }

    /**
     * Forwards the data and the Object-typed public key and returns the bytes that
     * Sm2Hsm.publicKeyEnc yields.
     */
    public static byte[] publicKeyEnc(byte[] clearByte, Object publicKey) throws Exception {
        Sm2Hsm util = EncFactory.<Sm2Hsm>getInstance(Sm2Hsm.class);
        return util.publicKeyEnc(clearByte, publicKey
        );
    }

    /**
     * Inverse of publicKeyEnc, with the private key passed as an Object.
     */
    public static byte[] privateKeyDec(byte[] clearByte, Object privateKey) throws Exception {
        Sm2Hsm util = EncFactory.<Sm2Hsm>getInstance(Sm2Hsm.class);
        return util.privateKeyDec(clearByte, privateKey
        );
    }

}
