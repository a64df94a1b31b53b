/*
 * DES wrappers over CipherUtil. Each method fixes the algorithm to DES and sets the direction,
 * passing key, data, feedback mode, padding and IV through unchanged. The WithKeyIndex variants
 * read the key from configuration by index.
 */
package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.Arithmetic;
import com.seltarix.enc.util.enums.FeedBack;
import com.seltarix.enc.util.enums.Padding;

import javax.crypto.Cipher;

public class DESUtil {

    /**
     * CipherUtil requires an 8-byte key, data in whole 8-byte blocks when unpadded, and an 8-byte
     * IV for CBC. A null feedback means ECB, and a null padding means NoPadding.
     */
    public static byte[] encrypt(byte[] key, byte[] data,
                                 FeedBack feedBack,
                                 Padding padding,
                                 byte[] iv) throws Exception {
        return CipherUtil.cipher(key, data, Cipher.ENCRYPT_MODE, Arithmetic.DES, feedBack, padding, iv);

    }

    public static byte[] decrypt(byte[] key, byte[] data,
                                 FeedBack feedBack,
                                 Padding padding,
                                 byte[] iv) throws Exception {
        return CipherUtil.cipher(key, data, Cipher.DECRYPT_MODE, Arithmetic.DES, feedBack, padding, iv);
    }

    /**
     * indexKey is resolved and decoded by HexBinary inside CipherUtil.cipherWithKeyIndex, and the
     * same 8-byte key rule applies.
     */
    public static byte[] encryptWithKeyIndex(String indexKey, byte[] data,
                                             FeedBack feedBack,
                                             Padding padding,
                                             byte[] iv
    ) throws Exception {
        return CipherUtil.cipherWithKeyIndex(indexKey, data, Cipher.ENCRYPT_MODE, Arithmetic.DES, feedBack, padding, iv);

    }

    public static byte[] decryptWithKeyIndex(String indexKey, byte[] data,
                                             FeedBack feedBack,
                                             Padding padding,
                                             byte[] iv
    ) throws Exception {
        return CipherUtil.cipherWithKeyIndex(indexKey, data, Cipher.DECRYPT_MODE, Arithmetic.DES, feedBack, padding, iv);
    }

}
