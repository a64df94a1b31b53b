/*
 * Starts INITIALIZE UPDATE handling by opening a secure channel on the shared APDU; only CLA value
 * 0xFF80 passes checkSecurity.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;

public class InitUpdate extends ExterAuth {
	public static final short CODE = 0x150;

	public InitUpdate() {
		super.sINS = CODE;
	}

	@Override
	public synchronized short process(byte[] buffer, short offset) {
		OPApplet oSD = GINS.getSD();
		Session oSession = oSD.oChannel;
		
        // A non-zero user ID with existing key sets resets the old session and makes this domain's
        // channel the current session.
        if((OPApplet.oCMContext.sUserID != 0) 
        	&& (oSD.oKeyRoot != null))
        {
            oSD.oSDContext.oSession.resetSecurity();
            oSession.oSD = oSD;
            oSD.oSDContext.oSession = oSession;
            OPApplet.setSD(oSD);           
        }
      
        getSecureChannel().openSecureChannel(GSystem.oAPDU);

		return buffer[4];
	}

	@Override
	public void checkSecurity (short value) throws ISOException {
		if (value != (short)0xff80) {
			ISOException.throwIt(ISO7816.SW_CLA_NOT_SUPPORTED);
		}
	}               

}
