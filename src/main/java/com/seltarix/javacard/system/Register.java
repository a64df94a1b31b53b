/*
 * Registry entry holding an AID, chained through oNext into the lists that RegistryMgr keeps.
 * getStatus writes the entry's status record into the APDU buffer, in tagged form when P2 bit 0x2
 * is set and flat otherwise. It writes nothing for system packages. Subclasses supply state,
 * properties, package ID and identity.
 */
package com.seltarix.javacard.system;

import javacard.framework.AID;

public abstract class Register extends javacard.framework.AID {
	public Register oNext;
	public OPApplet oSD;
	public short sbIDbMulti;
	static final short DEFAULT_CRYPTO_FEATURE = 255;

	Register(byte[] buffer, short offset) {
		// The byte at offset holds the AID length, and the AID bytes follow it.
		super(buffer, (short) (offset + 1), buffer[offset]);
	}

	Register(byte[] buffer, short offset, byte length) {
		super(buffer, (short) (offset + 1), length);
	}

	public short getStatus(byte[] apduBuffer, short apduOffset, byte control) {
		boolean tag = (apduBuffer[3] & 0x2) == 2 ? true : false;
		if (isSysPackage(this) != 1) {
			if (tag) {
				// the byte after the E3 tag is left for the length, filled in below
				apduBuffer[apduOffset] = -29;
				apduBuffer[(short) (apduOffset + 2)] = 79;
				apduOffset = (short) (apduOffset + 3);
			}
			short offset = apduOffset;
			apduBuffer[apduOffset] = getBytes(apduBuffer, ++apduOffset);
			apduOffset = (short) (apduOffset + apduBuffer[offset]);
			if (tag) {
				apduBuffer[(apduOffset++)] = -97;
				apduBuffer[(apduOffset++)] = 112;
				apduBuffer[(apduOffset++)] = 1;
			}
			apduBuffer[(apduOffset++)] = (byte) getState();
			if (tag) {
				if ((byte) (apduBuffer[2] & 0xC0) != 0) {
					apduBuffer[(apduOffset++)] = -59;
					apduBuffer[(apduOffset++)] = 1;
					apduBuffer[(apduOffset++)] = getProperties();
				}
			} else
				apduBuffer[(apduOffset++)] = getProperties();
			// The package ID goes under its own tag only when P1 bit 0x40 and control bit 0x4 are
			// both set.
			if ((tag) && ((byte) (apduBuffer[2] & 0x40) != 0))
				if ((byte) (control & 0x4) != 0) {
					apduBuffer[(apduOffset++)] = -60;
					apduBuffer[apduOffset] = getPackageID(apduBuffer,
							(short) (apduOffset + 1));
					apduOffset = (short) (apduBuffer[apduOffset]
							+ apduOffset + 1);
				}
			if (apduBuffer[3] < 0) {
				short tmpOffset = getIdentity(apduBuffer, (short) (apduOffset + 1));
				apduBuffer[apduOffset] = (byte) (tmpOffset - (apduOffset + 1));
				apduOffset = tmpOffset;
			} else if (tag)
				apduBuffer[(short) (offset - 2)] = (byte) (apduOffset - offset + 1);
		}
		return apduOffset;
	}

	public byte getProperties() {
		return 0;
	}

	public short getState() {
		return 1;
	}

	public byte[] getBuffer() {
		return AID.Aid.getAid();
	}

	public byte getPackageID(byte[] apduBuffer, short apduOffset) {
		return 0;
	}

	public abstract short getIdentity(byte[] buffer,
			short offset);

	public abstract void delete();

	public native void setBuffer(byte[] buffer);

	public native byte getFireWallID();

	public static native byte isSysPackage(Register register);

	public final native void setNext(Register next);
}
