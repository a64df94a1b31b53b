/*
 * Holds an AES key in a byte array laid out as a 2-byte checksum area, then the key bytes, then a
 * final status byte set to 1 once a key is stored. Key bytes are written and read through the
 * inherited SetSecureKey and GetSecureKey, and isInitialized and getKey depend on the status byte.
 */
package com.seltarix.javacardx.crypto;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.AESKey;
import javacard.security.CryptoException;

public class GAESKey extends GKey implements AESKey {

	private static final byte INITIALIZED = 1;
	public static final short CHECKSUM_LENGTH = 2;
	public static final short RANDOM_LENGTH = 4;
	public static final short KEY_OFFSET = CHECKSUM_LENGTH;

	public GAESKey(short length, byte event)
			throws CryptoException {
		super(length);
		short s = (short) (length >> 3);
		// Events 13 and 14 get a transient array of memory type event-12, that is CLEAR_ON_RESET
		// or CLEAR_ON_DESELECT, without the 4 random bytes; other events get a persistent array.
		// Example: length 128 gives 16 key bytes, so 19 or 23 bytes in total.
		if (event == 13 || event == 14)
			value = JCSystem.makeTransientByteArray(
					(short) (s + CHECKSUM_LENGTH + 1), (byte) (event - 12));
		else
			value = new byte[(short) (s + CHECKSUM_LENGTH + RANDOM_LENGTH + 1)];
		// Keeps the high byte of info and puts event in the low byte, which clearKey tests.
		info = Util.makeShort((byte) (info >> 8), event);
		value[0] = value[1] = -1;
	}

	public boolean isInitialized() {
		return value[(short) (value.length - 1)] == INITIALIZED;
	}

	public short getLength() {
		return 0;
	}

	public void setKey(byte[] keyData, short kOff) throws CryptoException {
		short kLen = (short) (getSize() >> 3);
		try {
			keyUpdate(keyData, kOff, kLen);
		} catch (CryptoException e) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}
	}

	public byte getKey(byte[] keyData, short kOff) throws CryptoException {
		short kLen = (short) (getSize() >> 3);
		if (!isInitialized())
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		GetSecureKey(value, KEY_OFFSET, keyData, kOff, kLen);
		return (byte) kLen;
	}

	public void keyUpdate(byte[] source, short sOff, short kLen)
			throws CryptoException {
		SetSecureKey(source, sOff, value, KEY_OFFSET, kLen);
		value[(short) (value.length - 1)] = INITIALIZED;
	}
	
	public void clearKey() {
		// Only keys created with event 15 have their status byte reset here.
		if ((byte) info == 15)
			value[(short) (value.length - 1)] = 0;
		super.clearKey();
	}
	
	
	
}
