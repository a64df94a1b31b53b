package com.seltarix.enc.hsm.inte;

import com.seltarix.enc.hsm.enums.Algonrith;
import com.seltarix.enc.hsm.enums.KeyType;

import java.util.List;

/**
 * 密钥接口
 */
public interface KeyGeneratorHsm {
    /**
     * 生成对称密钥
     *
     * @param keyType 需要生成的对称密钥的类型
     * @return 加密机中的密钥对象
     */
    byte[] symKeyGenerate(Algonrith keyType) throws Exception;

    // 密钥衍生
    List<byte[]> deriveKey(Object scHandle, KeyType oldKeyType, byte[] oldkeyObject, Object keyObject, KeyType newKeyType) throws Exception;

    /**
     * 生成RSA密钥对
     *
     * @param modulusBits    公钥模；
     * @param publicExponent 公钥指数；
     * @return 密钥对象
     */
    List<byte[]> generateRsaKeyPair(Integer modulusBits, Integer publicExponent) throws Exception;

    // 导出RSA密钥对明文
    List<byte[]> exportRsaKeyPair(Integer modulusBits, Integer publicExponent, Object scHandle, KeyType keyType, byte[] keyObject) throws Exception;

    // 生成SM2密钥对
    List<byte[]> generateSM2Keypair() throws Exception;

    // 导出国密密钥对明文
    List<byte[]> exportSM2KeyPair(Object scHandle, KeyType keyType, byte[] keyObject) throws Exception;

}
