/*
 * Handles command code 0x0182 by running the secure channel's external authenticate check; it
 * accepts only CLA 0x84 and closes the channel on reset.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;

import visa.openplatform.OPSystem;

public class ExterAuth extends GINS {
	public static final short CODE = (short) 0x0182;

	public ExterAuth() {
		sINS = CODE;
	}

	public synchronized short process(byte[] abData, short sLen) throws ISOException {
		// Refused only when all three hold: card manager state above 7, bit 0 of abData[2] clear,
		// and no bits above 0x7F in config value 2.
		if (OPSystem.getCardManagerState() > 7
				&& (abData[2] & 1) == 0
				&& (((GSystem.getConfigCard((short) 2)) & ~0x7f) == 0))
			GSystem.throwISOExceptionConditionOfUse();
		GINS.getSecureChannel().verifyExternalAuthenticate((byte) 1, GSystem.oAPDU);
		return 0;
	}

	public void checkSecurity(short sCLA) throws ISOException {
		if (sCLA != GINS.OP_SECURED)
			ISOException.throwIt(ISO7816.SW_CLA_NOT_SUPPORTED);
	}

	public synchronized short reset(SDContext oContext, short sReason) {
		try {
			oContext.oSession.closeSecureChannel((byte) 1);
		} catch (ISOException e) {
			e.setReason(sReason);
		} catch (Exception e) {
		}

		return 0;
	}

}
