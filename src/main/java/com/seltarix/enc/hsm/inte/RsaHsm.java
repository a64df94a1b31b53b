/*
 * Declares RSA signing and verification, plus public-key and private-key encryption and decryption
 * over byte arrays. Each operation that uses the public key is overloaded: one form takes only an
 * int public exponent, and the other takes the modulus and exponent as byte arrays. Signing and
 * the private-key operations take a handle object instead of key bytes.
 */
package com.seltarix.enc.hsm.inte;

import com.seltarix.enc.hsm.enums.HashType;
import com.seltarix.enc.hsm.enums.PaddingType;

/**
 * rsa接口
 */
public interface RsaHsm {
    // 生成签名
    byte[] genRsaSignature(HashType hashType, PaddingType paddingType, byte[] keyObject, Object scHandle) throws Exception;

    /**
     * Overload of the verification below that takes only an int exponent and no modulus.
     */
    boolean verifyRsaSignature(HashType hashType, PaddingType paddingType, byte[] keyObject, byte[] plainData, int publicExponent) throws Exception;

    // 验证签名
    boolean verifyRsaSignature(HashType hashType, PaddingType paddingType, byte[] keyObject, byte[] plainData, byte[] modulus, byte[] publicExponent) throws Exception;

    // 公钥加密-填充值
    byte[] publicKeyEnc(PaddingType paddingType, byte[] plainData, int publicExponent) throws Exception;

    byte[] publicKeyEnc(PaddingType paddingType, byte[] plainData, byte[] modulus, byte[] publicExponent) throws Exception;

    // 公钥解密
    byte[] publicKeyDec(byte[] encData, final int publicExponent) throws Exception;


    // 公钥解密-模和公钥指数导出公钥
    byte[] publicKeyDec(byte[] plainData, byte[] modulus, byte[] publicExponent) throws Exception;

    // 私钥加密
    byte[] privateKeyEnc(byte[] plainData, Object scHandle) throws Exception;

    // 私钥解密
    byte[] privateKeyDec(PaddingType paddingType, byte[] encData, Object scHandle) throws Exception;
}
