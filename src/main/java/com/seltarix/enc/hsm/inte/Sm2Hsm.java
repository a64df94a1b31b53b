/*
 * Declares SM2 signing, signature verification, public-key encryption and private-key decryption
 * over byte arrays, with two signing overloads that take key information in different forms.
 */
package com.seltarix.enc.hsm.inte;

/**
 * 国密SM2加密机接口
 */
public interface Sm2Hsm {
    byte[] genSm2Signature(byte[] plainData, byte[] userId, int keyType, int keyIndex) throws Exception;

    boolean verifySM2Signature(byte[] plainData, byte[] userId, byte[] keyObject, Object scHandle, int keyIndex) throws Exception;

    byte[] genSm2Signature(byte[] ba, byte[] id, byte[] qx, byte[] qy, int debug) throws Exception;

    byte[] publicKeyEnc(byte[] data, Object sh) throws Exception;

    byte[] privateKeyDec(byte[] encData, Object sh) throws Exception;
}
