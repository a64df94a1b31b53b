/*
 * Stores one data object as its two tag bytes, one further byte and the value. It serves or
 * overwrites that object when bytes 2 and 3 of an APDU buffer match the tag.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;
import javacard.framework.Util;

public class GemTLV extends TLV46{
	public byte[] baTLV;

	public GemTLV() {
	}

	public GemTLV(byte[] buffer, short offset) {
		// The second argument acts as a value length: for 4, the seven bytes buffer[2..8] are
		// copied.
		baTLV = new byte[(short)(offset + 3)];
		Util.arrayCopy(buffer, (short)2, baTLV, (short) 0, (short)(offset + 3));
	}

	@Override
	protected short getValue(byte[] buffer, short offset) {
		short sOffset = 0;
		// Returns 0 on a tag mismatch so the caller can try the next object. For CLA 00 with INS
		// CA only the part from index 3 is copied; otherwise a leading zero tag byte is dropped.
		if (Util.arrayCompare(buffer, (short)2, baTLV, (short) 0, (short)2) == 0){
			short sStart = ((buffer[0] == 0 && (buffer[1] & 0xff) == 0xca)?(short)3
				:((baTLV[0] == 0)?(short)1:(short)0));
			sOffset = Util.arrayCopy(baTLV, sStart, buffer, offset, (short)(baTLV.length - sStart));
		}
		return sOffset;
	}

	@Override
	protected short setValue(byte[] oBuffer, short len) throws ISOException {
		short sOffset = 0;
		if (Util.arrayCompare(oBuffer, (short)2, baTLV, (short) 0, (short)2) == 0){
			if (len != (short)(baTLV.length - 3)){
				GSystem.throwISOExceptionWrongData();
				sOffset = Util.arrayCopy(oBuffer, (short)2, baTLV, (short) 0, (short)(len + 3));				
			}
			else {
				sOffset = Util.arrayCopy(oBuffer, (short)5, baTLV, (short) 3, (short)len);				
			}
		}
		return sOffset;
	}

	public static native short getLVAPDU(short length);
}
