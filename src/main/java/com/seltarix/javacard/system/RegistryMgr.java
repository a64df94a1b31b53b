/*
 * Keeps the registry as a static array of list heads, indexed 0 for the card manager, 1 for
 * applets, 2 for packages and 3 for the default entry, with entries linked through oNext.
 * addRegister appends at the tail, deleteRegister unlinks and deletes, and getRegister reads a
 * length-prefixed AID and looks it up through GSystem.getByAID.
 */
package com.seltarix.javacard.system;

import javacard.framework.Applet;
import javacard.framework.ISOException;

public class RegistryMgr {
	public static final short CARD_MANAGER_INDEX = 0;
	public static final short APPLET_INDEX = 1;
	public static final short PACKAGE_INDEX = 2;
	public static final short DEFAULT_INDEX = 3;
	public static final short REGISTER_FIELD_NB = 4;
	public static Register[] oaRegistry;

	public static AppletReg getFirstApplet() {
		return (AppletReg) oaRegistry[1];
	}

	public static AppletReg getCardManager() {
		return (AppletReg) oaRegistry[0];
	}

	/**
	 * The list head at index must already exist; new entries go after the last one, so each list
	 * keeps insertion order.
	 */
	public void addRegister(Register oRegister, short index) {
		Register oCurrent = oaRegistry[index];
		while (oCurrent.oNext != null)
			oCurrent = oCurrent.oNext;
		oCurrent.oNext = oRegister;
	}

	public void deleteRegister(Register oRegister, short index) {
		if (Register.isSysPackage(oRegister) == 1) {
			GSystem.throwISOExceptionConditionOfUse();
		}
		Register oCurrent = oaRegistry[index];
		if (oCurrent != oRegister) {
			while (oCurrent.oNext != oRegister) {
				oCurrent = oCurrent.oNext;
			}
			oCurrent.setNext(oRegister.oNext);
		} else {
			oaRegistry[index] = oRegister.oNext;
		}
		// Deleting the default entry makes the card manager the default again.
		if (oRegister == oaRegistry[3]) {
			getCardManager().setAsDefault((short) 4);
		}
		oRegister.delete();
	}

	public static Register getRegister(byte[] apduBuffer, short apduOffset, short type) {
		// Arguments run left to right: ++ passes offset + 1 as the AID start, then -- reads the
		// length byte back at offset.
		return GSystem.getByAID(type, apduBuffer, ++apduOffset,
				checkAIDLength((short) apduBuffer[(--apduOffset)]));
	}

	public AppletReg buildAppletRegister(byte[] apduBuffer, short apduOffset) {
		GSystem.setJcreEntryPoint();
		return new AppletReg(apduBuffer, apduOffset);
	}

	public PackageRegLinked buildPackageReg(byte[] apduBuffer, short apduOffset) {
		return new PackageRegLinked(apduBuffer, apduOffset);
	}

	public void addApplet(AppletReg oAppletReg) {
		addRegister(oAppletReg, (short) 1);
	}

	public void recordApplet(AppletReg oAppletReg, Applet applet) {
		oAppletReg.oApplet = applet;
		addApplet(oAppletReg);
	}

	public static short checkAIDLength(short aid_length) throws ISOException {
		// Lengths 5 to 16 pass, while 4 or 17 fails with wrong data.
		if (aid_length > 16 || aid_length < 5)
			GSystem.throwISOExceptionWrongData();
		return aid_length;
	}

	public static native boolean existAID(short offset);

	public static Register getRegister(short apduOffset, short type,
			short sw1sw2) {
		byte[] buffer = GSystem.buffer;
		Register register = GSystem.getByAID(type, buffer, ++apduOffset,
				checkAIDLength((short) buffer[(--apduOffset)]));
		// A missing AID raises sw1sw2, except that an sw1sw2 of 0 makes the method return null.
		if ((register == null) && (sw1sw2 != 0))
			ISOException.throwIt(sw1sw2);
		return register;
	}
}
