package com.seltarix.enc.hsm.inte;

import com.seltarix.enc.hsm.enums.KeyType;

/**
 * MAC接口
 */
public interface MacHsm {
    // MAC（ANSI X99算法）
    byte[] ansiX99(Object scHandle, KeyType keyType, byte[] keyObject, byte[] plainData) throws Exception;

    // MAC（银联POS算法）
    byte[] unionPayPOS(Object scHandle, byte[] keyObject, byte[] plainData) throws Exception;
}
