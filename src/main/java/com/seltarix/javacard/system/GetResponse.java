/*
 * Handles GET RESPONSE (INS C0) as a check only. It fails if bit 0x80 of APDU.getProtocol() is set
 * or if P1P2 or offset is non-zero, and otherwise returns length 0.
 */
package com.seltarix.javacard.system;

import javacard.framework.APDU;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;

public class GetResponse extends GINS {
	public static final short CODE = 0xC0;

	public GetResponse() {
		super.sINS = CODE;
	}

	@Override
	public synchronized short process(byte[] buffer, short offset) {

		if((APDU.getProtocol() & 0x80) != 0)
			ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
		if(buffer[2] != 0 || buffer[3] != 0)
	    	GSystem.throwISOExceptionIncorrectP1P2();
	    if(offset != 0)
	    	GSystem.throwISOExceptionWrongLength();
	    return 0;
	}
}
