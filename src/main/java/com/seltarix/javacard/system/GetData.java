/*
 * Answers GET DATA (INS CA) for the current security domain. It first refuses some tags and then
 * tries the domain's linked list of data objects. Next it builds key-information (00E0) or counter
 * (00C1) templates from the key sets, and finally handles 00CF and 9F70 itself. Responses start at
 * buffer index 5 and the return value is their length; with CLA 00 the outer tag and length are
 * left out.
 */
package com.seltarix.javacard.system;

import com.seltarix.javacardx.crypto.GKey;

import javacard.framework.Util;

import visa.openplatform.OPSystem;

public class GetData extends PutData {
	public static final short CODE = 0xCA;

	public GetData() {
		super.sINS = CODE;
	}
	
	@Override
	public synchronized short process(byte[] buffer, short offset) {
		OPApplet oSD = GINS.getSD();
		TLV46 oTLVRoot = oSD.oTLVRoot;
		short sOffset = 2;
		short sTag = checkP1P2Lc(buffer, offset);

		if ((sTag == (short)0x9F66) || (sTag == (short)0x9F67) ||
				(byte) (sTag & 0x00ff) == (byte)0x4f || (byte) (sTag & 0x00ff) == (byte)0xcd) {
			GSystem.throwISOExceptionDataNotFound();
		}
			// With CLA 84 the P3 byte at index 4 must be zero.
			if(buffer[0] == (byte)0x84){
				if(buffer[4] != 0)
					GSystem.throwISOExceptionWrongLength();
			}
			// The first object whose getValue returns non-zero wins. That value is the end offset,
			// so subtracting the five header bytes gives the response length.
			while (oTLVRoot != null) {
				if ((offset = oTLVRoot.getValue(buffer, (short) 5)) != 0)
					return (short)(offset - 5);
				oTLVRoot = oTLVRoot.oNext;
			}
			if ((buffer[(short) 2] == (byte)0x00) && (buffer[(short) 3] == (byte)0xe0)) {
				if ((offset = buildTagE0(buffer)) == 0)
					;
				else
					return offset;
			}
			if ((buffer[(short) 2] == (byte)0x00) && (buffer[(short) 3] == (byte)0xc1)) {
				if ((offset = buildTagC1(buffer)) == 0)
					;
				else
					return offset;
			}
			// The object has ten value bytes. A stored object supplies them from its index 3.
			// Otherwise eight CPLC bytes from index 13 follow the last two bytes of the selected
			// applet's buffer. This gives 12 bytes with tag and length, or 10 for CLA 00.
			if (sTag == GSystem.TAG_00CF) {
				buffer[(short)5] = (byte) 0xcf;
				buffer[(short)6] = 0x0a;
				// no tag and length in the response when CLA is 00
				if (buffer[(short) 0] == 0)
					sOffset = 0;
				if (oSD.baTag00CF != null)
					Util.arrayCopyNonAtomic(oSD.baTag00CF, (short) 3, buffer, (short) (sOffset + 5),(short) 10);
				else {
					Util.arrayCopy(TLVCM.baCPLC, (short) 13, buffer, (short) (sOffset + 7),(short) 8);
					byte[] baAID = GSystem.getSelected().getBuffer();
					Util.arrayCopyNonAtomic(baAID, (short) (baAID.length - 2), buffer, (short) (sOffset + 5),(short) 2);
				}
				offset = (short) (sOffset + 10);
			}
			else {
				if ((buffer[(short) 2] == (byte) 0x9f) && (buffer[(short) 3] == (byte) 0x70)) {
					if (buffer[(short) 0] == 0) {
						buffer[(short) 5] = OPSystem.getCardManagerState();
						offset = 1;
					}
					else {
						buffer[(short) 5] = (byte) 0x9f;
						buffer[(short) 6] = (byte) 0x70;
						buffer[(short) 7] = 0x01;
						buffer[(short) 8] = OPSystem.getCardManagerState();
						offset = 4;
					}
				}
				else
					GSystem.throwISOExceptionDataNotFound();
			}
		return offset;
	}

	@Override
	public synchronized void checkSecurity(short value) {
    	// Values 0xFF80 and 0 skip the inherited security check.
    	if(value != (short)0xff80 && value !=0)
    		super.checkSecurity(value);
	}

	/**
	 * Maps key type 3 to 0x80 and 4 to 0xA1; any other type becomes 0.
	 */
	byte convertKeyType(byte bKeyType) {
		byte offset = 0;

		switch (bKeyType) {
			case 3 :
				offset = (byte) 0x80;
				break;
			case 4 :
				offset = (byte) 0xa1;
				break;
		}
		return offset;
	}

	/**
	 * Writes one C0 04 entry per key: a running number from 1, the version (low byte of sID), the
	 * mapped type and the size in bytes, e.g. 0x10 for 128 bits. A set versioned 0x73 gets a
	 * single C0 06 entry for its first key only. Returns the next free offset.
	 */
	short buildKeyInformation(KeySet oRootKeySet, byte[] buffer,short sOffset) {
		short off = sOffset;
		CoreKey oRootKey = oRootKeySet.oRoot;
		byte j = 1;

		if ((byte)oRootKeySet.sID != (byte)0x73) {
			while (oRootKey != null) {
				buffer[off++] = (byte)0xc0;
				buffer[off++] = (byte)0x04;
				buffer[off++] = j++;
				buffer[off++] = (byte)oRootKeySet.sID;
				buffer[off++] = convertKeyType(oRootKey.getType());
				buffer[off++] = (byte)(oRootKey.getSize()/8);
				oRootKey = oRootKey.getNext();
			}
		}
		else {
			buffer[off++] = (byte)0xc0;
			buffer[off++] = (byte)0x06;
			buffer[off++] = j;
			buffer[off++] = (byte)oRootKeySet.sID;
			buffer[off++] = convertKeyType(oRootKey.getType());
			buffer[off++] = (byte)(oRootKey.getSize()/8);
			buffer[off++] = (byte)0xa0;
			buffer[off++] = (byte)Util.getShort(((GKey)oRootKey).getKeyBuffer(), (short)134);
			oRootKey.getNext();
		}
		return off;
	}

	/**
	 * With no key sets outside the card manager, only an empty C0 entry is returned. Otherwise the
	 * last set is written first, then the other non-negative sets not versioned 0x73, then the
	 * 0x73 sets. With CLA 80 and one three-key set, 18 bytes end at 25, the length byte becomes
	 * 18, and 20 is returned.
	 */
	public short buildTagE0(byte[] buffer) {
		short offset, off;
		boolean ssd_flag = false;
		OPApplet oSD = GINS.getSD();
		KeySet oRootKeySet = oSD.oKeyRoot;

		if (oRootKeySet == null && GSystem.getSelected() != RegistryMgr.getCardManager())
			ssd_flag = true;

		if (buffer[(short) 0] == (byte) 0x00) {
			if (ssd_flag == true) {
				buffer[(short) 5] = (byte) 0xc0;
				buffer[(short) 6] = 0;
				return 2;
			}
			off = (short) 5;
		}
		else {
			buffer[(short) 5] = (byte) 0xe0;
			if (ssd_flag == true) {
				buffer[(short) 6] = 2;
				buffer[(short) 7] = (byte) 0xc0;
				buffer[(short) 8] = 0;
				return 4;
			}
			off = (short) 7;
		}
		while (oRootKeySet.oNext != null)
			oRootKeySet = oRootKeySet.oNext;

		off = buildKeyInformation(oRootKeySet, buffer, off);
		oRootKeySet = oSD.oKeyRoot;

		while (oRootKeySet != null) {
			if (oRootKeySet.sID >= 0) {
				if (((byte)oRootKeySet.sID != (byte)0x73) && oRootKeySet.oNext != null)
					off = buildKeyInformation(oRootKeySet, buffer, off);
			}
			oRootKeySet = oRootKeySet.oNext;
		}
		oRootKeySet = oSD.oKeyRoot;
		while (oRootKeySet != null) {
			if (oRootKeySet.sID >= 0) {
				if ((byte)oRootKeySet.sID == (byte)0x73) {
					off = buildKeyInformation(oRootKeySet,buffer, off);
				}
			}
			oRootKeySet = oRootKeySet.oNext;
		}
		if (buffer[(short) 0] != 0) {
			buffer[(short) 6] = (byte)((off - 5) - 2);
		}
		offset = (short)(off - 5);
		return offset;
	}

	/**
	 * Reads a two-byte counter from the third key of the last key set, or writes zero when the
	 * domain has no keys outside the card manager. With CLA 00 the counter overwrites the C1 tag
	 * and 2 is returned instead of 4.
	 */
	public short buildTagC1(byte[] buffer) {
		short len = 4;
		byte ssd_flag = 0;
		OPApplet oSD = GINS.getSD();
		KeySet oRootKeySet;
		short off = 7;

		oRootKeySet = oSD.oKeyRoot;
		if (oRootKeySet == null && (GSystem.getSelected() != RegistryMgr.getCardManager()))
			ssd_flag = 1;
		buffer[5] = (byte) 0xc1;
		buffer[6] = 0x02;
		if (buffer[0] == 0) {
			off = 5;
			len = 2;
		}
		if (ssd_flag != 1) {
			while (oRootKeySet.oNext != null)
				oRootKeySet = oRootKeySet.oNext;
			Util.setShort(buffer, off,(short) ((CoreDES)oRootKeySet.oRoot.getNext().getNext()).getCounter());
		} 
		else {
			buffer[off] = 0;
			buffer[(short) (off + 1)] = 0;
		}
		return len;
	}
}
