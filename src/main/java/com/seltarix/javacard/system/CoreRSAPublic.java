/*
 * RSA public key loaded from an 0xA1 block of length-prefixed modulus and exponent, and chained to
 * a next key.
 */
package com.seltarix.javacard.system;

import com.seltarix.javacardx.crypto.GRSAModExpKey;

import javacard.framework.ISOException;
import javacard.security.KeyBuilder;

public class CoreRSAPublic extends GRSAModExpKey implements CoreKey {
	public CoreKey oNext;

	public CoreRSAPublic(short sSize) {
		super(sSize,KeyBuilder.TYPE_RSA_PUBLIC);
	}

	public short setValue(byte[] abKey, short sOffset, Session oSecure) throws ISOException {
		try{
			short sLength;
		
			if(abKey[sOffset] != (byte) 0xA1) ISOException.throwIt((short) 0x9484);
			//set modulus
			sLength = (short) (abKey[(short)(sOffset + 1)] & 0x00FF);
			setModulus(abKey, (short)(sOffset + 2), sLength);
			// Lengths are unsigned bytes; with a 128-byte modulus at offset 0 and a 3-byte
			// exponent, byte 130 is skipped and 135 is returned.
			sOffset += (2+sLength);

			//set exponent
			sLength = (short) (abKey[(short)(sOffset + 1)] & 0x00FF);
			setExponent(abKey, (short)(sOffset + 2), sLength);
			sOffset += (2+sLength);

		} catch (ISOException re) {
			throw re;
		}catch (RuntimeException t){
			// Other runtime failures, such as a bad length, become wrong-data errors.
			GSystem.throwISOExceptionWrongData();
		}
		return sOffset;
	}
	public CoreKey getNext(){
		return oNext;
  	}

	public void setNext(CoreKey oKey){
  		oNext = oKey;
  	}
}
