package javacard.framework;

public abstract class Applet {
	
	private static final short MASK_PRIVILEGE_SD = 225;
	
	/**
	 * Constructs an Applet
	 */
	protected Applet() {
	}

	/**
	 * Completes the initialization of the Applet after
	 * it is selected.
	 * @return true if the applet has been successfully
	 * selected.
	 */
	public boolean select () {return true;}

	/**
	 * Processes an incoming APDU.
	 */
	public abstract void process(APDU apdu)
		throws ISOException;

	/**
	 * Terminates the selected state of the Applet.
	 */
	public void deselect () {}

	/**
	 * Retrieves a Shareable interface object for the client
	 * applet to use.
	 * @return the shareable interface object or null.
	 */
	public Shareable getShareableInterfaceObject (AID clientAID,
											   byte parameter)
	{return null;}

	/**
	 * Factory method to regiser the applet with JCRE.
	 */
	protected final void register() 
		throws SystemException{}

	/**
	 * Factory method to regiser the applet with JCRE.
	 */
	protected final void register(byte[] bArray, short bOffset,
									byte bLength)
		throws SystemException{
		
		// Only checks the length against the same 5 to 16 range as AID. Nothing is stored.
		if (bLength < (byte) 0x05 ||
			bLength > (byte) 0x10
	    ) SystemException.throwIt((short) 0x01);
	}
	
	/**
	 * Returns true if the buffer holds a SELECT by AID (P1 04) and
	 * stores the selected AID in AID.Aid.
	 */
	public static boolean selectingApplet (APDU apdu) {
	    byte[] buffer = apdu.getBuffer();
		boolean succeeded = true;
		// Only INS A4 with P1 04 counts. CLA and P2 are not checked.
		if(buffer[1] == (byte) 0xA4 && buffer[2] == (byte) 0x04){
			// Lc is read as a signed byte, so values above 127 make i negative and the array
			// allocation throws.
			int i = buffer[4];
			// Every matching SELECT replaces the shared AID.Aid bytes.
			AID.Aid.aid = new byte[i];
			System.arraycopy(buffer, 5, AID.Aid.aid, 0, i);
		}
		else{
			succeeded = false;
		}
		return succeeded;
	}

/**
 * Not supported; reports status word 6A 81.
 */
public static void install(byte bArray[],short bOffset,byte bLength)
	throws ISOException{
		ISOException.throwIt((short) 0x6A81);
}
}
