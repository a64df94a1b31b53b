package javacardx.crypto;

import com.seltarix.javacardx.crypto.FactoryCrypto;

import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * Card OS cipher; instances come from com.seltarix.javacardx.crypto.FactoryCrypto.
 */
public abstract class Cipher {

	public static final byte ALG_DES_CBC_NOPAD = 1;
	public static final byte ALG_DES_CBC_ISO9797_M1 = 2;
	public static final byte ALG_DES_CBC_ISO9797_M2 = 3;
	public static final byte ALG_DES_CBC_PKCS5 = 4;
	public static final byte ALG_DES_ECB_NOPAD = 5;
	public static final byte ALG_DES_ECB_ISO9797_M1 = 6;
	public static final byte ALG_DES_ECB_ISO9797_M2 = 7;
	public static final byte ALG_DES_ECB_PKCS5 = 8;
	public static final byte ALG_AES_BLOCK_128_CBC_NOPAD = 13;
	public static final byte ALG_AES_BLOCK_128_ECB_NOPAD = 14;

	public static final byte MODE_DECRYPT = 1;
	public static final byte MODE_ENCRYPT = 2;

	public static final Cipher getInstance(byte algorithm, boolean externalAccess) throws CryptoException {
		return FactoryCrypto.getInstanceCipher(algorithm, externalAccess);
	}

	protected Cipher() {
	}

	public abstract void init(Key theKey, byte theMode) throws CryptoException;

	public abstract void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException;

	public abstract byte getAlgorithm();

	public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException;

	public abstract short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException;
}
