/*
 * Wraps the JCE Cipher API for single DES and triple DES (DESede) with no padding, in ECB or CBC
 * mode, over raw byte arrays or over strings converted with HandleData.HexString2Bytes. Each
 * encrypt and decrypt method follows the same path: build a SecretKeySpec from the key bytes, get
 * a Cipher for the given transformation, initialise it by comparing the mode string with the
 * constants below, then run doFinal once over the whole input. CBC uses an IV built from the
 * shared static eight-byte array, so the same key, data and mode give the same output. No method
 * declares a checked exception; failures caught inside a try print a stack trace and yield null.
 */
package com.seltarix.icm.hcelib.javacard.HCEsecurity;

import com.hb.hce.util.HandleData;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称密钥加密算法DES算法的应用类
 */
public class DesAlgorthm {
    /**
     * Eight bytes matches the DES and DESede block size, which is the IV length CBC needs for
     * both; nothing in this class writes to the array.
     */
    private static byte []iv = new byte[8];
    /**
     * Shared IV spec; only the hex-string encryptDES overload uses it, while the other methods
     * build an equal local spec from the same array.
     */
    private static IvParameterSpec zeroIv = new IvParameterSpec(iv);

    public static final String DES_ALGORITHM = "DES";
    /**
     * The encrypt and decrypt methods compare their mode argument with these exactly. A string
     * that Cipher.getInstance accepts but that matches neither constant leaves the cipher
     * uninitialised, so doFinal throws IllegalStateException, which is caught and gives null. With
     * NoPadding the input length must be a multiple of 8 bytes, or doFinal throws
     * IllegalBlockSizeException and the result is again null.
     */
    public static final String DES_ECB_NoPadding = "DES/ECB/NoPadding";
    public static final String DES_CBC_NoPadding = "DES/CBC/NoPadding";

    public static final String DESede_ALGORITHM = "DESede";
    /**
     * DESede versions of the same rule; these are requested from the provider named "BC", so that
     * provider must be registered or getInstance throws and the method returns null.
     */
    public static final String DESede_ECB_NoPadding = "DESede/ECB/NoPadding";
    public static final String DESede_CBC_NoPadding = "DESede/CBC/NoPadding";


    /**
     * 随即获得秘钥    返回秘钥
     */
    public static SecretKey getDesKey()
    {
        SecretKey myDesKey = null;
        // 生成密钥
        try {
            // A DESede KeyGenerator initialised to 168 bits produces a three-key triple-DES key,
            // whose encoded form is 24 bytes including parity bits.
            KeyGenerator cn = KeyGenerator.getInstance(DESede_ALGORITHM);
            cn.init(168);
            myDesKey = cn.generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null only when the platform offers no DESede KeyGenerator.
        return myDesKey;
    }


    /**
     * DESede 新建秘钥
     */
    public static SecretKey Desede(byte[] key) {
        SecretKey myDesKey = null;
        try {
            // DESedeKeySpec reads the first 24 bytes of key; a shorter array throws
            // InvalidKeyException and the method falls through to return null, and bytes beyond
            // the 24th are ignored.
            DESedeKeySpec dks = new DESedeKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DESede_ALGORITHM);
            myDesKey = keyFactory.generateSecret(dks);
            return myDesKey;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * DESede加密
     * @param src   待加密byte
     * @param key   密钥byte
     * @param desede_mode    加密类型
     */
    public static byte[] encryptDESede(byte[] src, byte[] key,String desede_mode) {
        try {
            byte[] dest = null;
            // Only this overload checks the mode first: a null or empty mode returns null before
            // any key or cipher is built.
            if(desede_mode == null || "".equals(desede_mode)) return dest;
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            // The key bytes are wrapped as given rather than passed through Desede(), so their
            // length must be one the BC DESede cipher accepts at init.
            SecretKeySpec keySpec = new SecretKeySpec(key, DESede_ALGORITHM);
            Cipher c1 = Cipher.getInstance(desede_mode,"BC");

            if (DESede_ECB_NoPadding.equals(desede_mode)) {
                c1.init(Cipher.ENCRYPT_MODE, keySpec);
            } else if(DESede_CBC_NoPadding.equals(desede_mode)) {
                c1.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
            }

            // Example: a 16-byte src with an accepted key gives a 16-byte result in either mode,
            // since NoPadding adds nothing; a 10-byte src throws IllegalBlockSizeException and the
            // catch returns null.
            dest = c1.doFinal(src);
            return dest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * DESede加密
     * @param src   待加密16进制字符串
     * @param key   密钥16进制字符串
     * @param desede_mode    加密类型
     */
    public static byte[] encryptDESede(String src, String key,String desede_mode) {
        byte[] dest = null;
        try {
            // The hex conversion sits inside the try, so a failure there is also caught and yields
            // null; after it the steps match the byte[] overload, except that a null or empty mode
            // is not checked up front.
            byte[] src_byte = HandleData.HexString2Bytes(src);
            byte[] key_byte = HandleData.HexString2Bytes(key);
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key_byte, DESede_ALGORITHM);
            Cipher c1 = Cipher.getInstance(desede_mode,"BC");

            if (DESede_ECB_NoPadding.equals(desede_mode)) {
                c1.init(Cipher.ENCRYPT_MODE, keySpec);
            } else if(DESede_CBC_NoPadding.equals(desede_mode)) {
                c1.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
            }

            dest = c1.doFinal(src_byte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dest;
    }


    /**
     *   DESede解密
     * @param desede_decrypt  待解密的byte
     * @param desede_key      解密钥匙的byte
     * @param desede_mode     DESede解密类型
     */
    public static byte[] decryptDESede(byte[] desede_decrypt, byte[] desede_key, String desede_mode)
    {
        byte[] desede_byte = null;
        try {
            // Mirrors encryptDESede(byte[]...) in DECRYPT_MODE; both directions build the IV from
            // the same array, so decrypting with the same key and mode returns the original bytes.
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(desede_key, DESede_ALGORITHM);
            Cipher c1 = Cipher.getInstance(desede_mode,"BC");
            if (DESede_ECB_NoPadding.equals(desede_mode)) {
                c1.init(Cipher.DECRYPT_MODE, keySpec);
            } else if (DESede_CBC_NoPadding.equals(desede_mode)) {
                c1.init(Cipher.DECRYPT_MODE, keySpec, zeroIv);
            }
            desede_byte = c1.doFinal(desede_decrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return desede_byte;
    }

    /**
     * DESede解密 16进制造
     * @param desede_decrypt 待解密
     * @param desede_key     解密密钥
     * @param desede_mode    解密模式
     */
    public static byte[] decryptDESede(String desede_decrypt,String desede_key, String desede_mode) {
        // Unlike the other hex overloads, the conversion runs before the try, so anything
        // HandleData.HexString2Bytes throws reaches the caller instead of becoming null.
        byte[] desede_decrypt_src_byte = HandleData.HexString2Bytes(desede_decrypt);
        byte[] desede_key_src_byte = HandleData.HexString2Bytes(desede_key);
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(desede_key_src_byte, DESede_ALGORITHM);
            Cipher c1 = Cipher.getInstance(desede_mode,"BC");
            if (DESede_ECB_NoPadding.equals(desede_mode)) {
                c1.init(Cipher.DECRYPT_MODE, keySpec);
            } else if (DESede_CBC_NoPadding.equals(desede_mode)) {
                c1.init(Cipher.DECRYPT_MODE, keySpec, zeroIv);
            }
            return c1.doFinal(desede_decrypt_src_byte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * DES加密算法    返回byte
     * @param encryptString 待加密数据
     * @param encryptKey    加密密钥
     * @param des_mode      加密模式
     */
    public static byte[] encryptDES(byte[] encryptString, byte[] encryptKey, String des_mode) {
        byte[] encryptedData=null;
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec key = new SecretKeySpec(encryptKey, DES_ALGORITHM);
            // The single-DES methods call Cipher.getInstance without a provider name, so the
            // highest-priority installed provider offering the transformation is used, unlike the
            // DESede methods, which require "BC".
            Cipher cipher = Cipher.getInstance(des_mode);

            if (DES_ECB_NoPadding.equals(des_mode)) {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            } else if(DES_CBC_NoPadding.equals(des_mode)) {
                cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
            }

            encryptedData = cipher.doFinal(encryptString);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * des加密
     * @param encryptString 待加密数据
     * @param encryptKey    加密密钥
     * @param des_mode      加密模式
     */
    public static byte[] encryptDES(String encryptString, String encryptKey,String des_mode) {
        byte[] encryptedData = null;
        try {
            byte[] encryptString_byte = HandleData.HexString2Bytes(encryptString);
            byte[] encryptKey_byte = HandleData.HexString2Bytes(encryptKey);
            // The key length is checked by the provider when init runs; a rejected key is caught
            // below and gives null.
            SecretKeySpec key = new SecretKeySpec(encryptKey_byte, DES_ALGORITHM);
            Cipher cipher = Cipher.getInstance(des_mode);

            if (DES_ECB_NoPadding.equals(des_mode)) {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            } else if(DES_CBC_NoPadding.equals(des_mode)) {
                // This is the one method that uses the static zeroIv field instead of a local
                // spec; both come from the same array, so the CBC result matches the byte[]
                // overload.
                cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
            }

            encryptedData = cipher.doFinal(encryptString_byte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * DES解密算法
     * @param decryptString 待解密数据
     * @param decryptKey    解密密钥
     * @param des_mode      解密模式
     */
    public static byte[] decryptDES(byte[] decryptString, byte[] decryptKey, String des_mode) {
        byte[] decryptedData = null;
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec key = new SecretKeySpec(decryptKey, DES_ALGORITHM);
            Cipher cipher = Cipher.getInstance(des_mode);

            // In ECB each 8-byte block is decrypted on its own; in CBC each decrypted block is
            // XORed with the previous ciphertext block, and the first block with the shared IV.
            if (DES_ECB_NoPadding.equals(des_mode)) {
                cipher.init(Cipher.DECRYPT_MODE, key);
            } else if(DES_CBC_NoPadding.equals(des_mode)) {
                cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
            }
            decryptedData = cipher.doFinal(decryptString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedData;
    }

    /**
     * des解密      16进制字符串
     * @param decryptString 待解密16进制字符串数据
     * @param decryptKey    解密密钥16
     * @param des_mode      解密模式
     */
    public static byte[] decryptDES(String decryptString,String decryptKey, String des_mode) {
        byte[] decryptedData = null;
        try {
            // Conversion and decryption share one try, so a failed conversion, a rejected key or a
            // wrong input length all give null.
            byte[] decryptString_byte = HandleData.HexString2Bytes(decryptString);
            byte[] decryptKey_byte  = HandleData.HexString2Bytes(decryptKey);
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec key = new SecretKeySpec(decryptKey_byte, DES_ALGORITHM);
            Cipher cipher = Cipher.getInstance(des_mode);
            if (DES_ECB_NoPadding.equals(des_mode)) {
                cipher.init(Cipher.DECRYPT_MODE, key);
            } else if(DES_CBC_NoPadding.equals(des_mode)) {
                cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
            }

            decryptedData = cipher.doFinal(decryptString_byte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedData;
    }
}
