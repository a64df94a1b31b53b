/*
 * Answers SELECT for the current security domain by building an FCI from index 5 of the APDU
 * buffer. The FCI holds the selected AID, a proprietary template with fixed entries and, when the
 * domain has it, the oTagBFOC data. Lengths are written as placeholders and patched at the end,
 * and the returned length is also stored in sFlag.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;

import visa.openplatform.OPSystem;

public class Select extends GINS {
	private static final short APDU_LENGTH_INPUT = 255;
	public static final byte FCI_TEMPLATE = 111;
	public static final byte FCI_AID = -124;
	public static final byte FCI_PROPRIETARY = -91;
	public static final short FCI_APLC = -24722;
	public static final short OFFSET_APLC = 7;
	public static final short APLC_LENGTH = 6;
	public static final short MAX_BLOCK_LENGTH = -24731;
	public static final short FCI_DISCRETIONARY = -16628;
	public static final short CODE = (short) 164;

	public Select() {
		sINS = CODE;
	}

	public synchronized short process(byte[] apduBuffer, short apduOffset) {
		if (apduOffset != 0) {
			GSystem.oAPDU.setIncomingAndReceive();
		}
		short cardManagerCurrentState = OPSystem.getCardManagerState();
		if (selectingApplet() == false) {
			// Later checks override earlier ones, so a length outside 5 to 16 gives 26368 even on
			// a card in state 127.
			short errorCode = (short) 27270;
			if (GSystem.getAttempted()) {
				errorCode = (short) 27266;
			}
			if (cardManagerCurrentState == 127) {
				errorCode = (short) 27265;
			}
			if ((apduOffset < 5) || (apduOffset > 16)) {
				errorCode = (short) 26368;
			}
			ISOException.throwIt(errorCode);
		}
		// the FCI is built even when the card is locked; the exception then propagates
		try {
			if (cardManagerCurrentState == 127) {
				ISOException.throwIt((short) 25219);
			}
		} finally {
			// Because this runs in finally, a throw for P2 bits 0x1C replaces the 25219 exception.
			if ((apduBuffer[3] & 0x1C) != 0) {
				ISOException.throwIt((short) 27270);
			}
			apduBuffer[5] = FCI_TEMPLATE;
			apduBuffer[7] = FCI_AID;
			apduOffset = (short) (9 + (apduBuffer[8] = GSystem.getSelected()
					.getBytes(apduBuffer, (short) 9)));
			apduBuffer[apduOffset] = FCI_PROPRIETARY;
			short lengthOffset = (short) (apduOffset + 1);
			apduBuffer[lengthOffset] = 13;
			GSystem.setShort(apduBuffer, (short) (apduOffset + 2), FCI_APLC);
			apduBuffer[(short) (apduOffset + 4)] = 6;
			apduOffset = (short) (apduOffset + 5 + APLC_LENGTH);
			apduBuffer[GSystem.setShort(apduBuffer, apduOffset,
					MAX_BLOCK_LENGTH)] = 1;
			apduBuffer[(short) (apduOffset + 3)] = -1;
			apduOffset = (short) (apduOffset + 4);
			TLV46 oTagBFOC = getSD().oTagBFOC;
			if (oTagBFOC != null) {
				GSystem.setShort(apduBuffer, (short) 2, FCI_DISCRETIONARY);
				apduOffset = oTagBFOC.getValue(apduBuffer, apduOffset);
			}
			// With a 7-byte AID and no oTagBFOC data, the FCI ends at 31. The template length is
			// then 24, the proprietary length is 31 - 18 = 13, and 26 is returned.
			apduBuffer[6] = (byte) (apduOffset - 7);
			apduBuffer[lengthOffset] = (byte) (apduOffset - (short) (apduBuffer[8] + 9 + 2));
			getSD().oSDContext.sFlag = (short) (apduOffset - 5);
		}
		return (short) (apduOffset - 5);
	}

	public void checkSecurity(short sLevel) {
		if (sLevel != 0) {
			ISOException.throwIt((short) 28160);
		}
	}

	private native boolean selectingApplet();
}
