package javacard.framework;

/**
 * The PIN bytes are stored in value after a KEY_LENGTH-byte prefix. tryCounter keeps the count in
 * its low byte and the count's negation in its high byte as an integrity check.
 */
public class OwnerPIN  implements PIN  {
	
	
	private short length;
	private short tryCounter;
	private short tryLimit;
	private byte maxPINsize;
	private byte[] value;
	private short checksum;

	private byte[] flag;
	
	/**
	 * Flag value for a successfully presented PIN.
	 */
	private static final byte VALIDATED = (byte)0x55;

	/**
	 * Presentation of a user-provided PIN has failed.
	 */
	private static final byte NOT_VALIDATED = (byte)0xAA;
	
	private static final byte KEY_LENGTH = 0x08;
	
	protected boolean getValidatedFlag(){
		 return (flag[0] == VALIDATED);
	}
	
	public OwnerPIN(byte tryLimit, byte maxPINSize)
	throws PINException
	{
		if (maxPINSize < (byte) 1 || tryLimit < (byte) 1) 
		PINException.throwIt(PINException.ILLEGAL_VALUE);
		// PIN size plus KEY_LENGTH, padded to a multiple of KEY_LENGTH
		value = new byte[(short)(maxPINSize
		+ KEY_LENGTH
		+ ((KEY_LENGTH - (maxPINSize % KEY_LENGTH)) % KEY_LENGTH))];
		
		maxPINsize = maxPINSize;
		length = maxPINSize;
		// Example: tryLimit 3 gives makeShort(-3, 3) = 0xFD03.
		this.tryLimit = Util.makeShort((byte) (-tryLimit), tryLimit);
		tryCounter = this.tryLimit;
		// Only 0x55 reads as validated. Any other value, including the fresh 0, reads as not
		// validated.
		flag =  JCSystem.makeTransientByteArray((short)1,JCSystem.CLEAR_ON_RESET);
		//Internal function used to update the validator flag byte
		setValidatedFlag(false);
		// Copies the still-zero region onto itself, so the initial PIN is maxPINSize zero bytes.
		update(value, (short) KEY_LENGTH, maxPINSize);
	}
	
	/**
	 * Checks the PIN value.
	 * @param pin the byte array containing the PIN value
	 * being checked.
	 * @param offset the starting offset in the pin array
	 * @param length the length of the pin input
	 * @return true if the PIN value is validated. The Owner PIN's
	 * validated state variable will be set to true when this method
	 * returns true and to false otherwise. If the try counter is
	 * zero or corrupted, false is returned without making the
	 * comparison.
	 */
	@Override
	public boolean check(byte[] pin, short offset, byte length)
		throws ArrayIndexOutOfBoundsException, NullPointerException     
	{
	   	boolean pass = false;
		setValidatedFlag(false);
		// Returns without spending a try when no tries remain or the high byte is not the negation
		// of the low byte.
		if (((byte) this.tryCounter <= 0) ||
				((byte) this.tryCounter != (byte) (-(this.tryCounter >> 8)))) {
			return pass;//false
		}
	
		// The try is spent before comparing, so a failure at any point during the compare still
		// costs one. Only a match restores tryLimit.
		byte tries = (byte) ((byte) this.tryCounter - 1);
		this.tryCounter = Util.makeShort((byte) (-tries), tries);
		if (_pinCompareSecure(pin, offset, length)) {
	       pass = true;
			setValidatedFlag(true);
			this.tryCounter = this.tryLimit;
		}
	   return pass;
	}

	/**
	 * Gets the number of validation trials remaining before the
	 * PIN is blocked.
	 * @return the number of validation trials remaining.
	 */
	@Override
	public byte getTriesRemaining()
	{
		// A counter whose two halves disagree reports 0 tries and clears validation.
		if ((byte) this.tryCounter != (byte) (-(this.tryCounter >> 8))) {
			setValidatedFlag(false);
			return (byte)0;
		}
		else {
			return (byte) this.tryCounter;
		}
	}

	/**
	 * Returns whether the PIN has been validated.
	 */
	@Override
	public boolean isValidated()
	{
		return getValidatedFlag();
	}

	/**
	 * Set the current PIN value.
	 * @param pin the PIN value
	 * @throws PINException if <code>length</code> is negative or if
	 * <code>length</code> is greater than <code>maxPINSize</code>.
	 */
	public void update(byte[] pin, short offset, byte length)
													throws PINException 
	{
		// A transaction is opened only when none is active. It is aborted on RuntimeException and
		// the exception is rethrown. Valid lengths are 0 to maxPINsize.
		boolean transaction = (JCSystem.getTransactionDepth() == 0);
		if (length > this.maxPINsize || length < 0)
			PINException.throwIt(PINException.ILLEGAL_VALUE);
		try {
			if (transaction) JCSystem.beginTransaction();
			checksum = _pinUpdateSecure(pin, offset, length);
			this.length = length;
	                setValidatedFlag(false);
			this.tryCounter = this.tryLimit;
			if (transaction) JCSystem.commitTransaction();
	   }
		catch(RuntimeException e) {
			if (transaction) JCSystem.abortTransaction();
			throw e;
		}
		return;
	}

	/**
	 * Resets and unblocks the PIN
	 */
	public void resetAndUnblock()
	{
			boolean transaction = (JCSystem.getTransactionDepth() == 0);
	   setValidatedFlag(false);
		if( transaction ) JCSystem.beginTransaction(); 
			this.tryCounter = this.tryLimit;
		if( transaction ) JCSystem.commitTransaction();
	}
	
	/**
	 * Sets the validated flag.
	 */
	protected void setValidatedFlag(boolean value)
	{
		if( value ) {
			flag[0] = VALIDATED;
		}
		else {            
			flag[0] = NOT_VALIDATED;
		}
	}
	
	/**
	 * If the PIN is validated, clears the flag and resets the try counter.
	 */
	@Override
	public void reset()
	{
		// Does nothing unless the PIN is validated, so the try counter is untouched otherwise.
		if( getValidatedFlag() == true) resetAndUnblock();
	}

private boolean _pinCompareSecure(byte UserBuf[], short UserOfs, short UserLen)
{
// A length mismatch returns at once. For equal lengths every byte is compared with no early exit,
// OR-ing the differences together.
if (UserLen != this.length) {
	return false;
}
int diff = 0;
for (short i = 0; i < UserLen; i++) {
	diff |= UserBuf[UserOfs + i] ^ value[KEY_LENGTH + i];
}
return diff == 0;
}

private short _pinUpdateSecure(byte UserBuf[], short UserOfs, short Pin_Length)
{
System.arraycopy(UserBuf, UserOfs, value, KEY_LENGTH, Pin_Length);
return Pin_Length;
}


}
