package javacard.framework;

/**
 * Thrown by OwnerPIN with ILLEGAL_VALUE for a try limit or PIN size below 1, or a PIN length
 * outside 0..maxPINSize.
 */
public class PINException extends CardRuntimeException {
	
	/**
	 * PIN exception code indicating an illegal value as
	 * the cause of the exception.
	 */
	public static final short ILLEGAL_VALUE = 1;
	
	/**
	 * Constructs a PINException with the specified reason
	 * @param reason the reason for the exception
	 */
	public PINException(short reason) {
		super(reason);
	}
	
	 /**
     * Throw PINException with the specified reason.
     * @param reason the reason for the exception
     */
    public static void throwIt(short reason) {
        throw new PINException(reason);
    }
	
}
