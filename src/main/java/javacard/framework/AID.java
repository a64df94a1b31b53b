/*
 * Holds an applet identifier as bytes and compares it with other AIDs or raw buffer ranges. The
 * bounds-checked constructor copies 5 to 16 bytes into baAID, which the comparison and copy
 * methods read. The public aid field with setAid/getAid is separate storage, filled by
 * Applet.selectingApplet through the shared Aid instance.
 */
package javacard.framework;

public class AID  {
	
	/**
	 * Identifier bytes from the array constructor; null for instances made with AID().
	 */
	private byte[] baAID;
	/**
	 * Shared instance whose aid field receives the AID of the last SELECT by AID.
	 */
	public static final AID Aid = new AID();
	/**
	 * aid
	 */
	public byte aid[];
	
	/**
	 * set aid
	 * @param aid
	 */
	public void setAid(byte[] aid) {
		this.aid = aid;
	}

	/**
	 * get aid
	 * @return
	 */
	public byte[] getAid() {
		return aid;
	}
	
	public AID(byte[] bArray, short offset, byte length)
    throws SystemException {
		if (length < (byte) 0) {
		    // a negative length fails with an index exception
		    byte test = bArray[-1];
		    }
		    // Lengths outside 5..16, e.g. 4 or 17, raise SystemException reason 1.
		    if (length < (byte) 0x05 || length > (byte) 0x10) {
			SystemException.throwIt((short) 0x01);
		    }
		    baAID = new byte[length];
		    Util.arrayCopy(bArray, (short) offset, baAID, (short) 0x0, (short) length);
    }

	public AID()
	{
		
	}

public final boolean RIDEquals(AID otherAID)
    throws SecurityException {
	    try {
		if(otherAID == null) {
		    return false;
		}
		else {
		    // Only the first five bytes, the RID, are compared; a null baAID on either side ends
		    // in NullPointerException, caught as false.
		    return (Util.arrayCompare(baAID, (short) 0x0, otherAID.baAID, (short) 0x0, (short) 0x05) == (byte) 0);
		}
	       }
	    catch (NullPointerException e) {
		return false;
	    }
}

	public final boolean equals(byte[] bArray, short offset, byte length)    
	    throws ArrayIndexOutOfBoundsException, SecurityException {
		// Requires an exact length match before comparing bytes, so a prefix of the AID returns
		// false here.
		return (bArray != null) && (length == baAID.length) &&
		    (Util.arrayCompare(bArray, (short) offset, baAID, (short) 0x0, (short) length) == (byte) 0);
	    }

@Override
public final boolean equals(Object anObject)
    throws SecurityException {
	// Non-AID objects, null, and AIDs with no baAID on either side all end in an exception and
	// return false.
	try {
	    byte[] temp =  (((AID) anObject).baAID);
	    return equals(temp, (short) 0x0, (byte) temp.length);
	}
	catch(Exception e) {
		return false;
	}
}

    public final byte getBytes(byte[] dest, short offset)
    throws SecurityException {
	Util.arrayCopy(baAID, (short) 0x0, dest, offset, (short) baAID.length);
	// Returns the count of bytes copied, the full AID length.
	return (byte) baAID.length;
    }

    public final boolean partialEquals(byte[] bArray, short offset, byte length)
	throws ArrayIndexOutOfBoundsException, SecurityException {
		if ((bArray != null) &&
		    (length <= baAID.length) &&
		    (Util.arrayCompare(bArray, (short) offset, baAID, (short) 0x0, length) == (byte) 0)
		) {
			return true;
		}
		else if ((bArray == null) ||
			 (length > baAID.length) ||
			 (Util.arrayCompare(bArray, (short) offset, baAID, (short) 0x0, length) != (byte) 0)
		) {
		    return false;
		}
		else return true;
	}

    /**
     * A length of 0 copies up to the end of the AID.
     */
    public final byte getPartialBytes(short aidOffset, byte dest[], short destOffset, byte length)
	throws NullPointerException, ArrayIndexOutOfBoundsException, SecurityException {
		return (byte) (Util.arrayCopy(baAID, (short) aidOffset, dest, (short) destOffset,
					(short) (length == 0x0 ? (short) (baAID.length - aidOffset) : (short) length))
					- (short) destOffset);
	}
    
}
