/*
 * Declares hashing bytes by a chosen hash type, plus SM3 hashing that also takes a user id and a
 * public key.
 */
package com.seltarix.enc.hsm.inte;

import com.seltarix.enc.hsm.enums.HashType;

/**
 * hash接口类
 */
public interface HashHsm {
    // 散列（Hash）
    byte[] genHash(HashType hashType, byte[] data) throws Exception;

    byte[] genSM3Hash(byte[] userId, byte[] publicKey, byte[] data) throws Exception;
}
