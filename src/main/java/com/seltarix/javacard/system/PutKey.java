/*
 * Loads key values into the key-set list of the security domain from getSD(). When no set in the
 * list has a negative sID, the command is checked against P1, P2 and the key data. A transaction
 * is then opened unless speed perso is on, and a set is chosen, reused or pushed at the head of
 * the list. setValue then writes the key, and a caller other than the card manager may get a DAP
 * signature, state 15 or its own applet as domain.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.TransactionException;

public class PutKey extends GINS {
	public static final short CODE = (short) 472;
	public static final short VISA_KEYSET = (short) -1;
	public static final short MASK_UPDATE_VERSION = (short) -32768;

	public PutKey() {
		sINS = CODE;
	}

	public short process(byte[] apduBuffer, short apduOffset) {
		OPApplet sd = getSD();
		AppletReg caller = GSystem.getSelected();
		byte firstKeyOfSD = 0;
		KeySet keyRoot = sd.oKeyRoot;
		// A set with a negative sID, found by walking from oKeyRoot, skips every check and set
		// choice below and goes straight to setValue.
		KeySet keySet = getCurrentKeySet(keyRoot);
		// P1 and P2 are sign-extended bytes, so 0x81 reads as -127, and the checks mask with 0x7F
		// to get the index.
		short p1 = apduBuffer[2];
		short p2 = apduBuffer[3];
		if (keySet == null) {
			try {
				if (p1 == VISA_KEYSET)
					GSystem.throwISOExceptionIncorrectP1P2();
				// A caller other than the card manager that loads key ID 115 must send P1 0 and P2
				// 1, have property bit 0x40, already own a key list, and start its data with the
				// fixed bytes checked at 6, 7, 136 and 137.
				if ((caller != RegistryMgr.getCardManager())
						&& (apduBuffer[5] == 115)) {
					if ((p1 != 0) || (p2 != 1))
						GSystem.throwISOExceptionIncorrectP1P2();
					if ((caller.getProperties() & 0x40) != 64)
						ISOException.throwIt((short) 27265);
					if ((apduBuffer[5] == 115) && (keyRoot == null)) {
						GSystem.throwISOExceptionConditionOfUse();
					}
					if ((apduBuffer[6] != -95)
							|| (apduBuffer[7] != -128)
							|| (apduBuffer[136] != -96)
							|| ((apduBuffer[137] != 3) && (apduBuffer[137] != 1))) {
						GSystem.throwISOExceptionWrongData();
					}
				} else {
					// Here the low seven bits of P2 must be 1 to 3, and a P1 with its top bit set
					// cannot come with a positive P2: P1 0x81 with P2 0x01 gives -127 and 1 and is
					// rejected.
					if (((p1 < 0) && (p2 > 0)) || ((p2 & 0x7F) == 0)
							|| ((p2 & 0x7F) > 3) || (p1 == VISA_KEYSET)) {
						GSystem.throwISOExceptionIncorrectP1P2();
					}
					if ((GSystem.getConfigCard((short) -128) & 0x2) == 2) {
						if ((apduBuffer[5] > 127) || (apduBuffer[5] < 1))
							GSystem.throwISOExceptionWrongData();
					} else {
						if ((apduBuffer[5] > 111) || (apduBuffer[5] < 1))
							GSystem.throwISOExceptionWrongData();
					}
					if (((p1 != 0) || (p2 != 1)) && (apduBuffer[6] == -95)) {
						GSystem.throwISOExceptionIncorrectP1P2();
					}
					if ((apduBuffer[5] != 115) && (apduBuffer[6] == -95)) {
						GSystem.throwISOExceptionWrongData();
					}
					if (((GSystem.getConfigCard((short) -128) & 0x2) == 0)
							&& (((byte) p1 & 0x7F) > 111)) {
						GSystem.throwISOExceptionDataNotFound();
					}
					if ((p1 & 0x7F) != 0) {
						keySet = keyRoot.getElement((short) (p1 & 0x7F));
						if (keySet == null)
							GSystem.throwISOExceptionDataNotFound();
					}
				}
				// With the top bit of P2 set and P1 0, Lc must be 67: one ID byte plus three
				// 22-byte blocks, whose second bytes at 7, 29 and 51 must each be 16.
				if ((p2 < 0)
						&& (p1 == 0)
						&& ((apduBuffer[4] != 67) || (apduBuffer[7] != 16)
								|| (apduBuffer[29] != 16) || (apduBuffer[51] != 16)))
					GSystem.throwISOExceptionWrongData();
				if (keyRoot.getElement(apduBuffer[5]) != null) {
					if (apduBuffer[5] != p1) {
						GSystem.throwISOExceptionWrongData();
					}
				} else if (((p1 & 0x7F) == 0) && ((p2 & 0xFF) != 129)
						&& ((byte) (keyRoot.sID) == -1)) {
					GSystem.throwISOExceptionIncorrectP1P2();
				}
			} catch (NullPointerException e) {
				// without a key root the remaining checks are skipped
			}
			if (!isSpeedPersoEnabled()) {
				JCSystem.beginTransaction();
				GSystem.disableCardIsMuteOnAllocate();
			}
			p2 = (short) (p2 & 0x7F);
			if (keySet == null) {
				if (keyRoot == null) {
					if (caller != RegistryMgr.getCardManager()) {
						firstKeyOfSD = 1;
					}
				} else {
					KeySet temp = keyRoot;
					while (temp.oNext != null) {
						temp = temp.oNext;
					}
					// An unnamed tail set whose sID low byte is 255 is reused and takes the new ID
					// in that byte, so 0x01FF with ID 0x20 becomes 0x0120.
					if ((short) (temp.sID & 0xFF) == 255) {
						keySet = temp;
						temp.sID = (short) ((temp.sID & 0xFFFFFF00) + apduBuffer[5]);
					}
				}
			}
			if (keySet == null) {
				if ((p1 & 0x7F) != 0) {
					GSystem.throwISOExceptionIncorrectP1P2();
				}
				keySet = sd.keySetBuilder();
				keySet.oNext = keyRoot;
				sd.oKeyRoot = keySet;
				checkKEKCreate();
			} else {
				checkKEKUpdate(keySet);
			}
			// The flag keeps the 1 to 3 value of P2 with the top bit set, so P2 0x82 is stored as
			// 0x8002.
			sd.oSDContext.sFlag = (short) (p2 | 0xFFFF8000);
		} else if (!isSpeedPersoEnabled()) {
			JCSystem.beginTransaction();
		}
		short msgBufIndex = (short) (apduOffset + 5);
		short val = 0;
		try {
			val = (short) (keySet.setValue(apduBuffer, msgBufIndex,
					sd.oSDContext) - 5);
			if (caller != RegistryMgr.getCardManager()) {
				if (caller.isAllowed((byte) 64)) {
					if (apduBuffer[5] == 115) {
						if (caller.getState() < 15) {
							GSystem.setFireWall((short) 0);
							sd.buildDAPSignature(apduBuffer[5]);
							// 29441 is 0x7301, whose bytes 115 and 1 are what SetStatus passes to
							// getKey when it checks the DAP key.
							sd.sKeyDAPID = 29441;
							caller.setState((short) 15);
						}
					} else if (firstKeyOfSD == 1) {
						caller.oSD = (OPApplet) caller.oApplet;
					}
				} else if (firstKeyOfSD == 1) {
					caller.setState((short) 15);
					caller.oSD = (OPApplet) caller.oApplet;
				}
			}
		} catch (TransactionException e) {
			ISOException.throwIt((short) 27268);
			val = 0;
		}
		return val;
	}

	public void checkKEKUpdate(KeySet ks) {
	}

	public void checkKEKCreate() {
	}

	public static KeySet getCurrentKeySet(KeySet oCurrent) {
		while (oCurrent != null) {
			if (oCurrent.sID < 0) {
				break;
			}
			oCurrent = oCurrent.oNext;
		}
		return oCurrent;
	}

	/**
	 * -40 is the low byte of CODE (472 is 0x1D8), so when the buffered command has that second
	 * byte, speed perso never counts as enabled.
	 */
	public static boolean isSpeedPersoEnabled() throws ISOException {
		return (GSystem.buffer[1] != -40)
				&& ((GSystem.getConfigCard((short) 0) & 0x2) != 2);
	}
}
