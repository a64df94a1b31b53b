/*
 * AES wrappers over CipherUtil that fix the algorithm to AES and set the direction, passing key,
 * data, feedback mode, padding and IV through unchanged. Keys come as raw bytes or, in the
 * WithKeyIndex methods, from a configuration entry looked up by index.
 */
package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.Arithmetic;
import com.seltarix.enc.util.enums.FeedBack;
import com.seltarix.enc.util.enums.Padding;

import javax.crypto.Cipher;

/**
 * Description:AESUtil提供AES加解密方法
 */
public class AESUtil {

    /**
     * With NoPadding, data must be a multiple of 16 bytes. Cipher enforces this, because
     * CipherUtil's 8-byte check skips AES. CBC needs a 16-byte IV, and the key length is checked
     * only by Cipher.init.
     */
    public static byte[] encrypt(byte[] key, byte[] data,
                                 FeedBack feedBack,
                                 Padding padding,
                                 byte[] iv) throws Exception {
        return CipherUtil.cipher(key, data, Cipher.ENCRYPT_MODE, Arithmetic.AES, feedBack, padding, iv);

    }

    public static byte[] decrypt(byte[] key, byte[] data,
                                 FeedBack feedBack,
                                 Padding padding,
                                 byte[] iv) throws Exception {
        return CipherUtil.cipher(key, data, Cipher.DECRYPT_MODE, Arithmetic.AES, feedBack, padding, iv);
    }

    /**
     * indexKey is resolved through ConfigUtil and decoded by HexBinary inside
     * CipherUtil.cipherWithKeyIndex.
     */
    public static byte[] encryptWithKeyIndex(String indexKey, byte[] data,
                                             FeedBack feedBack,
                                             Padding padding,
                                             byte[] iv
                                             ) throws Exception {
        return CipherUtil.cipherWithKeyIndex(indexKey, data, Cipher.ENCRYPT_MODE, Arithmetic.AES, feedBack, padding, iv);

    }

    public static byte[] decryptWithKeyIndex(String indexKey, byte[] data,
                                             FeedBack feedBack,
                                             Padding padding,
                                             byte[] iv
                                             ) throws Exception {
        return CipherUtil.cipherWithKeyIndex(indexKey, data, Cipher.DECRYPT_MODE, Arithmetic.AES, feedBack, padding, iv);
    }

}
