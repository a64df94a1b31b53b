/*
 * Handles set-status commands for the security domain. When byte 2 is 1, process maps byte 5 to a
 * card manager state or a secure channel choice. processCMCriteria locks or terminates the card
 * manager, and processAppletCriteria changes the active applet's state after AID and key checks.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;

import visa.openplatform.OPSystem;

public class SetStatus extends GINS {
	public static final short CODE = 752;

	public SetStatus() {
		sINS = 752;
	}

	public short process(byte[] apduBuffer, short apduOffset)
			throws ISOException {
		OPApplet sd = getSD();
		if (apduBuffer[2] == 1) {
			short p1 = (short) (apduBuffer[5] & 0xFF);
			// Values 0xF0 to 0xF7 pass the mask and become the card manager state, while 249 and
			// 250 only set bSCP.
			if ((p1 & 0xF8) != 240) {
				if (p1 == 249) {
					sd.bSCP = 1;
					return 0;
				}
				if (p1 == 250) {
					sd.bSCP = 2;
					return 0;
				}
				GSystem.throwISOExceptionIncorrectP1P2();
			}
			GSystem.setCardManagerState((byte) p1);
		} else if ((apduOffset > 16) || (apduOffset < 5)) {
			GSystem.throwISOExceptionWrongLength();
		}
		return 0;
	}

	public short processCMCriteria(byte p2) throws ISOException {
		// If locking with 127 fails, the value is not -1, so it is rejected as incorrect P1P2.
		if ((p2 != 127) || (!OPSystem.lockCardManager())) {
			if (p2 == -1) {
				OPSystem.terminateCardManager();
			} else
				GSystem.throwISOExceptionIncorrectP1P2();
		}
		return 0;
	}

	public short processAppletCriteria(byte[] apduBuffer, byte control) {
		OPApplet sd = getSD();
		AppletReg active = GSystem.getActive();
		if (!active.equals(apduBuffer, (short) 5, apduBuffer[4]))
			GSystem.throwISOExceptionConditionOfUse();
		if (control == 15) {
			try {
				if (active.isAllowed((byte) 64)) {
					// The high and low bytes of sKeyDAPID go to getKey separately; the 29441 set
					// by PutKey gives 115 and 1.
					short id = sd.sKeyDAPID;
					if (sd.getKey((short) (id >> 8), (byte) id) == null)
						GSystem.throwISOExceptionConditionOfUse();
				}
				// runs off the end of the list when no key set ID is above 0x300
				KeySet keys = sd.oKeyRoot;
				do {
					if (keys.sID > 768) {
						break;
					}
					keys = keys.oNext;
				} while (true);
			} catch (RuntimeException e) {
				GSystem.throwISOExceptionConditionOfUse();
			}
		}
		if (!OPSystem.setCardContentState(control))
			GSystem.throwISOExceptionConditionOfUse();
		return 0;
	}
}
