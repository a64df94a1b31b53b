/*
 * Card-manager variant of set status. When the parent rejects a state, it writes states 1, 7, 15,
 * 127 or -1 directly. Applet changes only set or clear the top bit of the state of an entry other
 * than the card manager.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;

import visa.openplatform.OPSystem;

public class SetStatusCM extends SetStatus {
	public static final short CODE = 752;

	public short processCMCriteria(byte p2) throws ISOException {
		short sOut = 0;
		try {
			sOut = super.processCMCriteria(p2);
		} catch (ISOException e) {
			if ((p2 == 1) || (p2 == 7) || (p2 == 15) || (p2 == 127)
					|| (p2 == -1)) {
				RegistryMgr.getCardManager().setState(p2);
				if (OPSystem.getCardManagerState() == 15) {
					if ((GSystem.getConfigCard((short) 1) & 1) != 0) {
						OPApplet sd = getSD();
						sd.oaINS[9] = null;
					}
				}
			} else {
				GSystem.throwISOExceptionIncorrectP1P2();
			}
		}
		return sOut;
	}

	public short processAppletCriteria(byte[] apduBuffer, byte control) {
		Register oPermanent = RegistryMgr.getRegister((short) 4,
				(short) 1, (short) 27272);
		byte xControl = (byte) oPermanent.getState();
		// A negative control keeps the current low bits, so state 0x07 with control -1 becomes
		// 0x87, and a later non-negative control returns it to 0x07.
		if (control < 0)
			control = (byte) (xControl | 0x80);
		if (oPermanent != RegistryMgr.getCardManager()) {
			if (xControl < 0) {
				if (control < 0) {
					GSystem.throwISOExceptionConditionOfUse();
				} else
					control = (byte) (xControl & 0x7F);
			} else if (control >= 0) {
				GSystem.throwISOExceptionConditionOfUse();
			}
			((AppletReg) oPermanent).setState(control);
		} else {
			GSystem.throwISOExceptionConditionOfUse();
		}
		return 0;
	}
}
