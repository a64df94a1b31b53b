/*
 * Decrypts block-aligned data with two-key triple DES in ECB mode without padding, and returns
 * null on any failure.
 */
package com.crypto.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（ECB，无填充）解密，双倍长密钥按K1K2K1使用
 */
public class CryptoUtil {

	/**
	 * @return 明文，失败返回null
	 */
	public static byte[] decrypt(byte[] data, byte[] key) {
		try {
			byte[] key24 = new byte[24];
			// The 24-byte JCE key is built from the first 16 bytes of the given key. A shorter key
			// throws here, and the caller gets null.
			System.arraycopy(key, 0, key24, 0, 16);
			System.arraycopy(key, 0, key24, 16, 8);
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key24, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
