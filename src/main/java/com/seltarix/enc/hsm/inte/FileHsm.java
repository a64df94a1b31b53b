/*
 * Declares encrypting or decrypting the file at fileIn into fileOut, given a handle object and a
 * padding type.
 */
package com.seltarix.enc.hsm.inte;

import com.seltarix.enc.hsm.enums.PaddingType;

/**
 * 文件加解密接口
 */
public interface FileHsm {
    void encrypt(Object scHandle, PaddingType paddingType, String fileIn, String fileOut) throws Exception;

    void decrypt(Object scHandle, PaddingType paddingType, String fileIn, String fileOut) throws Exception;
}
