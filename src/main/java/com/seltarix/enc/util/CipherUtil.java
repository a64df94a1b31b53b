/*
 * Runs DES, triple-DES or AES encryption or decryption through the JCE Cipher API. The byte-array
 * cipher method does all validation, defaulting and key expansion. The string overload decodes its
 * arguments with HexBinary and re-encodes the result. cipherWithKeyIndex reads the key from
 * ConfigUtil before delegating. The transformation is built from the enum names.
 */
package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.Arithmetic;
import com.seltarix.enc.util.enums.FeedBack;
import com.seltarix.enc.util.enums.Padding;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/***
 * Description:DES、3DES、AES加解密算法实现
 */
public class CipherUtil {

    /**
     * @param keyIndex   keyIndex 密钥的索引
     * @param data       要加解密的数据
     * @param mode       Cipher.DECRYPT_MODE或Cipher.ENCRYPT_MODE
     * @param arithmetic 算法对象 AES，DES，3DES
     * @param feedBack   分组链接模式，null时为ECB
     * @param padding    填充模式，null时为NoPadding
     * @param iv         CBC模式时必须传递，AES长度为16，DES及3DES长度为8
     * @return
     * @throws Exception
     */
    public static byte[] cipherWithKeyIndex(String keyIndex,
                                            byte[] data,
                                            int mode,
                                            Arithmetic arithmetic,
                                            FeedBack feedBack,
                                            Padding padding,
                                            byte[] iv
                                            ) throws Exception {
        // The configured value for keyIndex is decoded by HexBinary, so the entry must be stored
        // in that encoding.
        String hexKey = ConfigUtil.getProperties(keyIndex);
        byte[] bytes = CipherUtil.cipher(HexBinary.decode(hexKey), data, mode, arithmetic, feedBack, padding, iv);
        return bytes;
    }

    /**
     * @param hexKey     密钥 HEX 编码
     * @param hexData    要加解密的数据 HEX 编码
     * @param mode       Cipher.DECRYPT_MODE或Cipher.ENCRYPT_MODE
     * @param arithmetic 算法对象 AES，DES，3DES
     * @param feedBack   分组链接模式，null时为ECB
     * @param padding    填充模式，null时为NoPadding
     * @param iv         CBC模式时必须传递，AES长度为16，DES及3DES长度为8
     * @return
     * @throws Exception
     */
    public static String cipher(String hexKey,
                                String hexData,
                                int mode,
                                Arithmetic arithmetic,
                                FeedBack feedBack,
                                Padding padding,
                                byte[] iv) throws Exception {
        // Key and data are decoded from hex, while the IV stays as raw bytes, and the result is
        // re-encoded.
        byte[] bytes = CipherUtil.cipher(HexBinary.decode(hexKey), HexBinary.decode(hexData), mode, arithmetic, feedBack, padding, iv);
        return HexBinary.encode(bytes);
    }


    /**
     * Description:加解密对称加密算法：DES,3DES,AES
     *
     * @param byteKey    密钥，支持AES，DES，3DES类型密钥
     * @param data       要加解密的数据
     * @param mode       1或者2
     * @param arithmetic 算法对象
     * @param feedBack   分组链接模式
     * @param padding    填充模式
     * @param iv         向量，如果算法为AES，那么IV长度为16，如果是DES和3DES，那么IV长度为8。
     * @return :byte[]
     */
    public static byte[] cipher(byte[] byteKey,
                                byte[] data,
                                int mode,
                                Arithmetic arithmetic,
                                FeedBack feedBack,
                                Padding padding,
                                byte[] iv) throws Exception {
        // Only null or zero-length key and data are rejected here; the per-algorithm length rules
        // come later.
        if (byteKey == null || byteKey.length == 0) {
            throw new Exception("the key can not be null or length is 8 ");
        }
        if (data == null || data.length == 0) {
            throw new Exception("the data can not be null or length is 8 ");
        }


        // Defaulting here first means a null padding counts as NoPadding in the check below.
        if (padding == null) {
            padding = Padding.NoPadding;
        }

        // For DES and triple-DES without padding, data must be whole 8-byte blocks: 16 bytes pass
        // and 12 fail. A null arithmetic also passes the AES test, so unaligned data then gets
        // this message before the null check.
        if (!(Arithmetic.AES.equals(arithmetic)) && Padding.NoPadding.equals(padding) && data.length % 8 != 0) {
            throw new Exception("the data length must be multiple 8 when feedBack is null or NoPadding ");
        }

        if (arithmetic == null) {
            throw new Exception("arithmetic param can not be null！");
        }
        // A null feedback means ECB, and the IV is then ignored.
        if (feedBack == null) {
            feedBack = FeedBack.ECB;
        }

        //判断密钥长度（DES和3DES）
        if (arithmetic.equals(Arithmetic.DES) && byteKey.length != 8) {
            throw new Exception("DES key length must be 8!");
        } else if (arithmetic.equals(Arithmetic.DESede) && (byteKey.length != 16) && (byteKey.length != 24)) {
            // Triple-DES takes 16-byte (two-key) or 24-byte (three-key) keys. AES key length is
            // not checked here and is left to Cipher.init.
            throw new Exception("3DES key length must be 16 or 24!");
        }

        //算法/分组模式/填充方式
        String chg = arithmetic.name() + "/" + feedBack.name() + "/" + padding.name();

        // The DESede key spec needs 24 bytes, so a 16-byte key K1K2 becomes K1K2K1. Bytes 0-15 are
        // copied as they are, then bytes 0-7 are copied again to positions 16-23.
        if (arithmetic.equals(Arithmetic.DESede) && byteKey.length == 16) {
            byte[] fullKey = new byte[24];
            System.arraycopy(byteKey, 0, fullKey, 0, 16);
            System.arraycopy(byteKey, 0, fullKey, 16, 8);
            byteKey = fullKey;
        }
        SecretKey desKey = new SecretKeySpec(byteKey, arithmetic.name());

        // The transformation has the form DESede/ECB/NoPadding, and getInstance throws if the
        // provider lacks that combination.
        Cipher cp = Cipher.getInstance(chg);
        // Only CBC passes the IV, and it must match the block size: 8 bytes for DES and
        // triple-DES, 16 for AES.
        if (FeedBack.CBC.equals(feedBack)) {
            if (arithmetic.equals(Arithmetic.DES) || arithmetic.equals(Arithmetic.DESede)) {
                if (iv == null || iv.length != 8) {
                    throw new Exception("DES及3DES算法CBC模式时，初始向量不能为空，且长度只能为8！");
                }
            } else if (arithmetic.equals(Arithmetic.AES)) {
                if (iv == null || iv.length != 16) {
                    throw new Exception("AES算法CBC模式时，初始向量不能为空，且长度只能为16！");
                }
            }
            cp.init(mode, desKey, new IvParameterSpec(iv));
        } else {
            cp.init(mode, desKey);
        }

        // All input is processed in one call. A wrong key or padding on decrypt, or unpadded AES
        // data that is not a multiple of 16, fails here with an exception.
        return cp.doFinal(data);
    }

}
