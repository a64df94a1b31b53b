package javacard.security;

public interface RSAPrivateKey extends Key {

	void setModulus(byte[] buffer, short offset, short length);

	void setExponent(byte[] buffer, short offset, short length);

	short getModulus(byte[] buffer, short offset);

	short getExponent(byte[] buffer, short offset);
}
