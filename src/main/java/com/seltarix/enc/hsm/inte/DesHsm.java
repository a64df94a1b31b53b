package com.seltarix.enc.hsm.inte;

import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;

/**
 * DES加密机接口
 */
public interface DesHsm {

    // 数据加密
    byte[] encrypt(AlgonrithMode mode, Object scHandle, byte[] key, SessionKeyType sessionKeyType, byte[] sessionKey, PaddingType paddingType, byte[] iv, byte[] plainData) throws Exception;

    // 数据解密
    byte[] decrypt(AlgonrithMode mode, Object scHandle, byte[] key, SessionKeyType sessionKeyType, byte[] sessionKey, PaddingType paddingType, byte[] iv, byte[] encData) throws Exception;
}
