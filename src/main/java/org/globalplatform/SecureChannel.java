package org.globalplatform;

import javacard.framework.APDU;
import javacard.framework.ISOException;
import javacard.framework.Shareable;

/**
 * GlobalPlatform secure channel of a security domain.
 */
public interface SecureChannel extends Shareable {

	short processSecurity(APDU apdu) throws ISOException;

	short wrap(byte[] baBuffer, short sOffset, short sLength) throws ArrayIndexOutOfBoundsException, ISOException;

	short unwrap(byte[] baBuffer, short sOffset, short sLength) throws ISOException;

	short decryptData(byte[] baBuffer, short sOffset, short sLength) throws ISOException;

	short encryptData(byte[] baBuffer, short sOffset, short sLength) throws ISOException;

	void resetSecurity();

	byte getSecurityLevel();
}
