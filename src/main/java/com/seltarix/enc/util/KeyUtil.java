package com.seltarix.enc.util;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * this utility class helps you get the keys by using DES, DESEde or RSA
 * arithmetic
 * 
 */
public class KeyUtil {

	/**
	 * get the symmetric key
	 * 
	 * @param arithmetic
	 *            the symmetric arithmetic, see more details in {@link Arithmetic}
	 * @return byte array of a random symmetric key
	 * 
	 * @throws exception
	 *             NoSuchAlgorithmException
	 */
	public static byte[] getSecretKey(String arithmetic) throws Exception {
		// The algorithm name goes straight to KeyGenerator, so it must be a name the provider
		// supports, such as DES or DESede.
		KeyGenerator keyGen = KeyGenerator.getInstance(arithmetic);
		SecretKey key = keyGen.generateKey();
		return key.getEncoded();
	}

	/**
	 * get the symmetric key
	 * 
	 * @param arithmetic
	 *            the symmetric arithmetic, see more details in {@link Arithmetic}
	 * @return hex string of a random symmetric key
	 * 
	 * @throws exception
	 *             if some exception occur
	 */
	public static String getSecretKeyHex(String arithmetic) throws Exception {
		// The hex text is produced from the raw encoded key bytes.
		return HexBinary.encode(getSecretKey(arithmetic));
	}

	/**
	 * @param modSize
	 *            the module size, 1024, 2048 is the best
	 * 
	 * @return List of byte array, the first is public key, and the next is
	 *         private key
	 * 
	 * @throws exception
	 *             if some exception occur
	 */
	public static List<byte[]> getRSAKeyPairByteArray(int modSize) throws NoSuchAlgorithmException {
		// The order of the returned list follows getRSAKeyPair: index 0 is public, index 1 is
		// private.
		List<Key> list = getRSAKeyPair(modSize);
		List<byte[]> result = new ArrayList<byte[]>();
		for (Key key : list) {
			// Public keys encode as X.509 and private keys as PKCS#8, which are the formats the
			// byte-array loaders below expect.
			result.add(key.getEncoded());
		}
		return result;
	}

	/**
	 * @param modSize
	 *            the module size, 1024, 2048 is the best
	 * 
	 * @return List of hex string, the first is public key, and the next is
	 *         private key
	 * 
	 * @throws exception
	 *             if some exception occur
	 */
	public static List<String> getRSAKeyPairHexString(int modSize) throws NoSuchAlgorithmException {
		List<Key> list = getRSAKeyPair(modSize);
		List<String> result = new ArrayList<String>();
		for (Key key : list) {
			result.add(HexBinary.encode(key.getEncoded()));
		}
		return result;
	}

	/**
	 * @param modSize
	 *            the module size, 1024, 2048 is the best
	 * 
	 * @return List of BigInteger array, the first is public, one is the public
	 *         exponent, the next is the private key, one is the private
	 *         exponent
	 * 
	 * @throws exception
	 *             if some exception occur
	 */
	public static List<BigInteger[]> getRSAKeyPairModulusAndExponentBigInteger(int modSize) throws NoSuchAlgorithmException {
		List<Key> list = getRSAKeyPair(modSize);
		List<BigInteger[]> result = new ArrayList<BigInteger[]>();
		// The casts rely on getRSAKeyPair always placing the public key first and the private key
		// second.
		BigInteger[] param = new BigInteger[] { ((RSAPublicKey) list.get(0)).getModulus(),
				((RSAPublicKey) list.get(0)).getPublicExponent() };
		result.add(param);
		// Both arrays hold the same modulus; only the exponent differs.
		param = new BigInteger[] { ((RSAPrivateKey) list.get(1)).getModulus(),
				((RSAPrivateKey) list.get(1)).getPrivateExponent() };
		result.add(param);
		return result;
	}

	/**
	 * @param modSize
	 *            the module size, 1024, 2048 is the best
	 * 
	 * @return List of hex string array, the first is public, one is the public
	 *         exponent, the next is the private key, one is the private
	 *         exponent
	 * 
	 * @throws exception
	 *             if some exception occur
	 */
	public static List<String[]> getRSAKeyPairModulusAndExponentHexString(int modSize) throws NoSuchAlgorithmException {
		List<Key> list = getRSAKeyPair(modSize);
		List<String[]> result = new ArrayList<String[]>();
		// Values are written as upper-case hex with no leading zeros or sign padding, so the text
		// length can vary between pairs.
		String[] param = new String[] {
				((RSAPublicKey) list.get(0)).getModulus().toString(16).toUpperCase(),
				((RSAPublicKey) list.get(0)).getPublicExponent().toString(16).toUpperCase() };
		result.add(param);
		param = new String[] { ((RSAPrivateKey) list.get(1)).getModulus().toString(16).toUpperCase(),
				((RSAPrivateKey) list.get(1)).getPrivateExponent().toString(16).toUpperCase() };
		result.add(param);
		return result;
	}

	/**
	 * @param modSize
	 *            the module size, 1024, 2048 is the best
	 * 
	 * @return List of key, the first is public key, and the next is private key
	 * 
	 * @throws exception
	 *             if some exception occur
	 */
	public static List<Key> getRSAKeyPair(int modSize) throws NoSuchAlgorithmException {
		List<Key> list = new ArrayList<Key>();

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		// The modulus size is passed unchecked; the generator rejects sizes it does not support.
		kpg.initialize(modSize);
		KeyPair keyPair = kpg.generateKeyPair();
		// The returned list always has exactly two entries, public then private, and every caller
		// above depends on that order.
		PublicKey pubKey = (PublicKey) keyPair.getPublic();
		PrivateKey priKey = (PrivateKey) keyPair.getPrivate();
		list.add(pubKey);
		list.add(priKey);

		return list;
	}

	/**
	 * @param key
	 *            the PKCS8 format of the RSA private key byte array
	 * 
	 * @return RSA private key instance
	 * 
	 * @throws Exception
	 */
	public static PrivateKey getRSAPrivateKeyWithByteArray(byte[] key) throws Exception {
		KeyFactory keyFacRSA = KeyFactory.getInstance("RSA");
		// The bytes must be a PKCS#8 encoding, as produced by getEncoded on a private key.
		KeySpec kepSpec = new PKCS8EncodedKeySpec(key);
		PrivateKey priKey = (PrivateKey) keyFacRSA.generatePrivate(kepSpec);
		return priKey;
	}

	/**
	 * @param key
	 *            the X509 format of the RSA public key byte array
	 * 
	 * @return RSA public key instance
	 * 
	 * @throws Exception
	 */
	public static PublicKey getRSAPublicKeyWithByteArray(byte[] key) throws Exception {
		KeyFactory keyFacRSA = KeyFactory.getInstance("RSA");
		// The bytes must be an X.509 encoding, as produced by getEncoded on a public key.
		KeySpec kepSpec = new X509EncodedKeySpec(key);
		PublicKey pubKey = (PublicKey) keyFacRSA.generatePublic(kepSpec);
		return pubKey;
	}

	/**
	 * @param modulus
	 *            the modulus
	 * @param privateExponent
	 *            the private key
	 * 
	 * @return the RSA private key
	 * 
	 * @throws Exception
	 */
	public static PrivateKey getRSAPrivateKeyWithBigInteger(BigInteger modulus, BigInteger privateExponent)
			throws Exception {
		KeyFactory keyFacRSA = KeyFactory.getInstance("RSA");
		// The key is built from only the modulus and private exponent, without CRT values.
		KeySpec kepSpec = new RSAPrivateKeySpec(modulus, privateExponent);
		PrivateKey priKey = (PrivateKey) keyFacRSA.generatePrivate(kepSpec);
		return priKey;
	}

	/**
	 * @param modulus
	 *            the modulus
	 * @param publicExponent
	 *            the public exponent
	 * 
	 * @return the RSA public key
	 * 
	 * @throws Exception
	 */
	public static PublicKey getRSAPublicKeyWithBigInteger(BigInteger modulus, BigInteger publicExponent)
			throws Exception {
		KeyFactory keyFacRSA = KeyFactory.getInstance("RSA");
		KeySpec kepSpec = new RSAPublicKeySpec(modulus, publicExponent);
		PublicKey pubKey = (PublicKey) keyFacRSA.generatePublic(kepSpec);
		return pubKey;
	}

}
