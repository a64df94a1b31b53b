package javacard.security;

public interface DESKey extends Key {

	void setKey(byte[] keyData, short kOff) throws CryptoException;

	byte getKey(byte[] keyData, short kOff);
}
