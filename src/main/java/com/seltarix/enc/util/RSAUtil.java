/*
 * Wraps JCA RSA encryption, decryption, signing and verification for keys given three ways:
 * encoded key bytes, hex modulus and exponent strings, or a configuration entry looked up by
 * index. The byte-array and hex overloads build a Key through KeyUtil and share rsaCipher, while
 * sign and verify run a Signature whose name comes from the Hash enum. The key-index methods read
 * one property, choose the hex-triple or encoded-key form by whether it holds a comma after its
 * first character, and delegate to the matching overload. The NoPadding methods build their own
 * raw RSA cipher instead of calling rsaCipher.
 */
package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.Hash;

import java.math.BigInteger;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Cipher;

/**
 * Every method is static and there are no fields, so each call builds its own Cipher or Signature
 * and nothing is shared between calls.
 */
public class RSAUtil {

	/**
	 * The key bytes are decoded by KeyUtil, which decides their expected encoding; the result
	 * pairs with decryptByPublicKey on the same key pair.
	 */
	public static byte[] encryptByPrivateKey(byte[] key, byte[] data) throws Exception {

		return rsaCipher(KeyUtil.getRSAPrivateKeyWithByteArray(key), Cipher.ENCRYPT_MODE, data);
	}

	public static byte[] encryptByPublicKey(byte[] key, byte[] data) throws Exception {

		return rsaCipher(KeyUtil.getRSAPublicKeyWithByteArray(key), Cipher.ENCRYPT_MODE, data);
	}

	public static byte[] decryptByPrivateKey(byte[] key, byte[] data) throws Exception {

		return rsaCipher(KeyUtil.getRSAPrivateKeyWithByteArray(key), Cipher.DECRYPT_MODE, data);
	}

	public static byte[] decryptByPublicKey(byte[] key, byte[] data) throws Exception {

		return rsaCipher(KeyUtil.getRSAPublicKeyWithByteArray(key), Cipher.DECRYPT_MODE, data);
	}

	/**
	 * The algorithm name is the enum constant plus "withRSA", so Hash.SHA1 gives "SHA1withRSA" and
	 * Hash.MD5 gives "MD5withRSA"; the whole data array is fed in one update before signing.
	 */
	public static byte[] sign(byte[] key, byte[] data, Hash hashType) throws Exception {
		PrivateKey priKey = KeyUtil.getRSAPrivateKeyWithByteArray(key);
		Signature signature = Signature.getInstance(hashType.name() + "withRSA");
		signature.initSign(priKey);
		signature.update(data);
		return signature.sign();
	}

	/**
	 * A signature that does not match returns false, while a bad key or an unknown algorithm name
	 * surfaces as an exception.
	 */
	public static boolean verify(byte[] key, byte[] data, Hash hashType, byte[] sign) throws Exception {
		PublicKey pubKey = KeyUtil.getRSAPublicKeyWithByteArray(key);
		Signature signature = Signature.getInstance(hashType.name() + "withRSA");
		signature.initVerify(pubKey);
		signature.update(data);
		return signature.verify(sign);
	}

	/**
	 * Both strings are parsed in base 16, so "10001" becomes 65537; a non-hex character throws
	 * NumberFormatException before any key is built.
	 */
	public static byte[] encryptByPrivateKey(String hexModulus, String hexPrivateExponent, byte[] data)
			throws Exception {
		return rsaCipher(
				KeyUtil.getRSAPrivateKeyWithBigInteger(new BigInteger(hexModulus, 16),
						new BigInteger(hexPrivateExponent, 16)),
				Cipher.ENCRYPT_MODE, data);
	}

	/**
	 * Parsed the same way as the private-key overload, with the public exponent as the second
	 * string.
	 */
	public static byte[] encryptByPublicKey(String hexModulus, String hexPublicExponent, byte[] data) throws Exception {

		return rsaCipher(KeyUtil.getRSAPublicKeyWithBigInteger(new BigInteger(hexModulus, 16),
				new BigInteger(hexPublicExponent, 16)), Cipher.ENCRYPT_MODE, data);
	}

	public static byte[] decryptByPrivateKey(String hexModulus, String hexPrivateExponent, byte[] data)
			throws Exception {
		return rsaCipher(
				KeyUtil.getRSAPrivateKeyWithBigInteger(new BigInteger(hexModulus, 16),
						new BigInteger(hexPrivateExponent, 16)),
				Cipher.DECRYPT_MODE, data);
	}

	public static byte[] decryptByPublicKey(String hexModulus, String hexPublicExponent, byte[] data) throws Exception {

		return rsaCipher(KeyUtil.getRSAPublicKeyWithBigInteger(new BigInteger(hexModulus, 16),
				new BigInteger(hexPublicExponent, 16)), Cipher.DECRYPT_MODE, data);
	}

	/**
	 * Same signing steps as the byte-array sign, but the private key comes from the hex modulus
	 * and private exponent.
	 */
	public static byte[] sign(String hexModulus, String hexPrivateExponent, byte[] data, Hash hashType)
			throws Exception {
		PrivateKey priKey = KeyUtil.getRSAPrivateKeyWithBigInteger(new BigInteger(hexModulus, 16),
				new BigInteger(hexPrivateExponent, 16));
		Signature signature = Signature.getInstance(hashType.name() + "withRSA");
		signature.initSign(priKey);
		signature.update(data);
		return signature.sign();
	}

	/**
	 * Same verification steps as the byte-array verify, with the public key built from hex modulus
	 * and exponent.
	 */
	public static boolean verify(String hexModulus, String hexPublicExponent, byte[] data, Hash hashType, byte[] sign)
			throws Exception {
		PublicKey pubKey = KeyUtil.getRSAPublicKeyWithBigInteger(new BigInteger(hexModulus, 16),
				new BigInteger(hexPublicExponent, 16));
		Signature signature = Signature.getInstance(hashType.name() + "withRSA");
		signature.initVerify(pubKey);
		signature.update(data);
		return signature.verify(sign);
	}

	/***
	 * 根据私钥索引对数据进行加密(私钥系数和私钥指数都是明文)
	 * 
	 * @param keyIndex
	 *            : 私钥索引
	 * @param data
	 *            : 需要加密的数据
	 * @return :加密后的数据
	 * @throws Exception
	 *             :可能会出现的异常
	 */
	public static byte[] encryptByPrivateKeyIndex(String keyIndex, byte[] data) throws Exception {
		// indexOf(',') > 0 means a value whose first character is a comma does not count as the
		// triple form and is hex-decoded whole.
		String value = ConfigUtil.getProperties(keyIndex);
		byte[] bs;
		// 配置值为 "公钥指数,私钥指数,模数"（十六进制），否则为十六进制编码的密钥
		if (value.indexOf(',') > 0) {
			// Field 2 is the modulus and field 1 the private exponent; field 0, the public
			// exponent, plays no part in private-key operations.
			String[] vaules = value.split(",");
			if (vaules[1] == null || vaules[2] == null) {
				throw new Exception("私钥系数或私钥指数不能为空！");
			}
			bs = encryptByPrivateKey(vaules[2], vaules[1], data);
		} else {
			// Without a comma the whole value is hex text for an encoded private key, turned into
			// bytes by HexBinary.
			byte[] key = HexBinary.decode(value);
			bs = encryptByPrivateKey(key, data);
		}
		return bs;
	}

	/***
	 * 根据公钥索引对数据进行加密(公钥系数和公钥指数都是明文)
	 * 
	 * @param keyIndex
	 *            : 公钥索引
	 * @param data
	 *            : 需要加密的数据
	 * @return :加密后的数据
	 * @throws Exception
	 *             :可能出现的异常
	 */
	public static byte[] encryptByPublicKeyIndex(String keyIndex, byte[] data) throws Exception {
		String value = ConfigUtil.getProperties(keyIndex);
		byte[] bs;
		if (value.indexOf(',') > 0) {
			// Public-key side of the same format: modulus from field 2 and public exponent from
			// field 0, with field 1 ignored.
			String[] vaules = value.split(",");
			if (vaules[0] == null || vaules[2] == null) {
				throw new Exception("公钥系数或公钥指数不能为空！");
			}
			bs = encryptByPublicKey(vaules[2], vaules[0], data);
		} else {
			byte[] key = HexBinary.decode(value);
			bs = encryptByPublicKey(key, data);
		}
		return bs;

	}

	/***
	 * 根据私钥索引对数据进行解密(私钥系数和私钥指数都是明文)
	 * 
	 * @param keyIndex
	 *            ：私钥索引
	 * @param data
	 *            ：需要解密的数据
	 * @return 解密后的数据
	 * @throws Exception
	 *             ：可能会出现的异常
	 */
	public static byte[] decryptByPrivateKeyIndex(String keyIndex, byte[] data) throws Exception {
		String value = ConfigUtil.getProperties(keyIndex);
		byte[] bs;
		if (value.indexOf(',') > 0) {
			// Same field choice as encryptByPrivateKeyIndex: field 2 modulus, field 1 private
			// exponent.
			String[] vaules = value.split(",");
			if (vaules[1] == null || vaules[2] == null) {
				throw new Exception("私钥系数或私钥指数不能为空！");
			}
			bs = decryptByPrivateKey(vaules[2], vaules[1], data);
		} else {
			byte[] key = HexBinary.decode(value);
			bs = decryptByPrivateKey(key, data);
		}
		return bs;

	}

	/***
	 * 根据公钥索引对数据进行解密(公钥系数和公钥指数都是明文)
	 * 
	 * @param keyIndex
	 *            :公钥索引
	 * @param data
	 *            ：需要解密的数据
	 * @return ：解密后的数据
	 * @throws Exception
	 *             ：可能出现的异常
	 */
	public static byte[] decryptByPublicKeyIndex(String keyIndex, byte[] data) throws Exception {
		String value = ConfigUtil.getProperties(keyIndex);
		byte[] bs;
		if (value.indexOf(',') > 0) {
			// Same field choice as encryptByPublicKeyIndex: field 2 modulus, field 0 public
			// exponent.
			String[] vaules = value.split(",");
			if (vaules[0] == null || vaules[2] == null) {
				throw new Exception("公钥系数或公钥指数不能为空！");
			}
			bs = decryptByPublicKey(vaules[2], vaules[0], data);
		} else {
			byte[] key = HexBinary.decode(value);
			bs = decryptByPublicKey(key, data);
		}
		return bs;

	}

	/**
	 * 根据私钥索引对数据进行签名
	 * 
	 * @param keyIndex
	 *            ：私钥索引
	 * @param data
	 *            ：需要签名的数据
	 * @param hashType
	 *            ：签名的HASH算法
	 * @return ：签名后的数据
	 * @throws Exception
	 *             ：可能出现的异常
	 */
	public static byte[] signWithKeyIndex(String keyIndex, byte[] data, Hash hashType) throws Exception {
		String value = ConfigUtil.getProperties(keyIndex);
		byte[] bs;
		if (value.indexOf(',') > 0) {
			// Signs with the private key from fields 2 and 1, or from the hex-decoded encoded key
			// when there is no comma.
			String[] values = value.split(",");
			if (values[1] == null || values[2] == null) {
				throw new Exception("私钥系数或私钥指数不能为空！");
			}
			bs = sign(values[2], values[1], data, hashType);
		} else {
			byte[] key = HexBinary.decode(value);
			bs = sign(key, data, hashType);
		}
		return bs;
	}

	/***
	 * 根据公钥索引，校验签名数据
	 * 
	 * @param keyIndex
	 *            ：公钥索引
	 * @param data
	 *            ：需要校验的数据
	 * @param hashType
	 *            ：签名数据的HASH算法
	 * @param sign
	 *            : 签名
	 * @return true 验签成功 false 验签失败
	 * @throws Exception
	 *             ：可能出现的异常
	 */
	public static boolean verifyWithKeyIndex(String keyIndex, byte[] data, Hash hashType, byte[] sign) throws Exception {
		String value = ConfigUtil.getProperties(keyIndex);
		boolean verify;
		if (value.indexOf(',') > 0) {
			// Verifies with the public key from fields 2 and 0, or from the hex-decoded encoded
			// key when there is no comma.
			String[] values = value.split(",");
			if (values[0] == null || values[2] == null) {
				throw new Exception("公钥系数或公钥指数不能为空！");
			}
			verify = verify(values[2], values[0], data, hashType, sign);
		} else {
			byte[] key = HexBinary.decode(value);
			verify = verify(key, data, hashType, sign);
		}
		return verify;
	}

	/**
	 * The transformation is only the key's algorithm name, with no mode or padding, so the
	 * provider's defaults for that name apply and doFinal expects the data to fit one RSA block.
	 */
	private static byte[] rsaCipher(Key key, int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	/**
	 * Resolves the private key from config exactly as encryptByPrivateKeyIndex does, then applies
	 * raw RSA; with NoPadding the input is taken as one number below the modulus and the output
	 * has the modulus length, so any padding is up to the caller.
	 */
	public static byte[] encryptWithPrivateKeyIndexNoPadding(String keyIndex, byte[] data) throws Exception {
		Key key;
		String value = ConfigUtil.getProperties(keyIndex);
		if (value.indexOf(',') > 0) {
			String[] vaules = value.split(",");
			if (vaules[1] == null || vaules[2] == null) {
				throw new Exception("私钥系数或私钥指数不能为空！");
			}
			key = KeyUtil.getRSAPrivateKeyWithBigInteger(new BigInteger(vaules[2], 16), new BigInteger(vaules[1], 16));
		} else {
			byte[] keybyte = HexBinary.decode(value);
			key = KeyUtil.getRSAPrivateKeyWithByteArray(keybyte);
		}

		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	/***
	 * 根据公钥索引对数据进行解密(公钥系数和公钥指数都是明文) 私钥加密，公钥解密
	 * 
	 * @param keyIndex
	 *            ：公钥索引
	 * @param data
	 *            ：需要解密的数据
	 * @return ：解密后的数据
	 * @throws Exception
	 *             ：可能出现的异常
	 */
	public static byte[] decryptWithPublicKeyIndexNoPadding(String keyIndex, byte[] data) throws Exception {
		// Resolves the public key from config as decryptByPublicKeyIndex does; the raw output
		// keeps any padding or leading zero bytes that were in the encrypted block.
		Key key;
		String value = ConfigUtil.getProperties(keyIndex);
		if (value.indexOf(',') > 0) {
			String[] vaules = value.split(",");
			if (vaules[0] == null || vaules[2] == null) {
				throw new Exception("公钥系数或公钥指数不能为空！");
			}
			key = KeyUtil.getRSAPublicKeyWithBigInteger(new BigInteger(vaules[2], 16), new BigInteger(vaules[0], 16));
		} else {
			byte[] keybyte = HexBinary.decode(value);
			key = KeyUtil.getRSAPublicKeyWithByteArray(keybyte);
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	/***
	 * 使用私钥模数和私钥指数对数据进行解密(无填充)
	 * 
	 * @param hexModulus
	 *            ：模数(十六进制)
	 * @param hexPrivateExponent
	 *            ：私钥指数(十六进制)
	 * @param data
	 *            ：需要解密的数据
	 * @return ：解密后的数据
	 * @throws Exception
	 *             ：可能出现的异常
	 */
	public static byte[] decryptWithPrivateKeyNoPadding(String hexModulus, String hexPrivateExponent, byte[] data)
			throws Exception {

		// Decrypts with raw RSA under a private key built from hex strings, so no padding is
		// stripped from the result.
		Key priKey = KeyUtil.getRSAPrivateKeyWithBigInteger(new BigInteger(hexModulus, 16),
				new BigInteger(hexPrivateExponent, 16));
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, priKey);
		return cipher.doFinal(data);
	}

	public static byte[] encryptWithPublicKeyNoPadding(String hexModulus, String hexPublicExponent, byte[] data)
			throws Exception {

		Key priKey = KeyUtil.getRSAPrivateKeyWithBigInteger(new BigInteger(hexModulus, 16),
				new BigInteger(hexPublicExponent, 16));
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, priKey);
		return cipher.doFinal(data);
	}

}
