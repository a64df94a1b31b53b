/*
 * Decrypts a byte array with a JCE Cipher chosen by the transformation string. The key takes its
 * algorithm name from the part before the first slash, an IV is used only when one is given, and
 * any failure returns null.
 */
package com.crypto.cipher;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 按指定的transformation（如"AES/ECB/PKCS5Padding"）解密
 */
public class CryptoUtil {

	/**
	 * @param iv 无向量的模式传null
	 * @return 明文，失败返回null
	 */
	public static byte[] decrypt(byte[] data, byte[] key, byte[] iv, String transformation) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			// For "AES/CBC/PKCS5Padding" the key algorithm is "AES".
			SecretKeySpec keySpec = new SecretKeySpec(key, transformation.split("/")[0]);
			if (iv == null) {
				cipher.init(Cipher.DECRYPT_MODE, keySpec);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
			}
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
