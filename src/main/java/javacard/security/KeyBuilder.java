package javacard.security;

import com.seltarix.javacardx.crypto.FactoryCrypto;
import com.seltarix.javacardx.crypto.GAESKey;
import com.seltarix.javacardx.crypto.GAESKeyCipher;
import com.seltarix.javacardx.crypto.GDESKey;
import com.seltarix.javacardx.crypto.GDESKeyCipher;
import com.seltarix.javacardx.crypto.GRSAModExpKey;
import com.seltarix.javacardx.crypto.GRSAPrivateCrtKey;

/**
 * Builds the card OS key objects of com.seltarix.javacardx.crypto.
 */
public class KeyBuilder {

	public static final byte TYPE_DES_TRANSIENT_RESET = 1;
	public static final byte TYPE_DES_TRANSIENT_DESELECT = 2;
	public static final byte TYPE_DES = 3;
	public static final byte TYPE_RSA_PUBLIC = 4;
	public static final byte TYPE_RSA_PRIVATE = 5;
	public static final byte TYPE_RSA_CRT_PRIVATE = 6;
	public static final byte TYPE_AES_TRANSIENT_RESET = 13;
	public static final byte TYPE_AES_TRANSIENT_DESELECT = 14;
	public static final byte TYPE_AES = 15;

	public static final short LENGTH_DES = 64;
	public static final short LENGTH_DES3_2KEY = 128;
	public static final short LENGTH_DES3_3KEY = 192;

	KeyBuilder() {
	}

	public static Key buildKey(byte keyType, short keyLength, boolean keyEncryption) throws CryptoException {
		switch (keyType) {
		case TYPE_DES_TRANSIENT_RESET:
		case TYPE_DES_TRANSIENT_DESELECT:
		case TYPE_DES:
			if ((keyLength == LENGTH_DES || keyLength == LENGTH_DES3_2KEY || keyLength == LENGTH_DES3_3KEY)
					&& FactoryCrypto.cryptoControl(FactoryCrypto.KB_SK, keyType, keyLength)) {
				return keyEncryption ? new GDESKeyCipher(keyLength, keyType) : new GDESKey(keyLength, keyType);
			}
			break;
		case TYPE_AES_TRANSIENT_RESET:
		case TYPE_AES_TRANSIENT_DESELECT:
		case TYPE_AES:
			if ((keyLength == 128 || keyLength == 192 || keyLength == 256)
					&& FactoryCrypto.cryptoControl(FactoryCrypto.KB_SK, keyType, keyLength)) {
				return keyEncryption ? new GAESKeyCipher(keyLength, keyType) : new GAESKey(keyLength, keyType);
			}
			break;
		case TYPE_RSA_PUBLIC:
		case TYPE_RSA_PRIVATE:
			if (FactoryCrypto.cryptoControl(FactoryCrypto.KB_PK, keyType, keyLength)) {
				return new GRSAModExpKey(keyLength, keyType);
			}
			break;
		case TYPE_RSA_CRT_PRIVATE:
			if (FactoryCrypto.cryptoControl(FactoryCrypto.KB_PK, keyType, keyLength)) {
				return new GRSAPrivateCrtKey(keyLength);
			}
			break;
		default:
			break;
		}
		CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		return null;
	}
}
