package javacard.framework;

/**
 * Reason codes for transaction failures. JCSystem's begin, commit and abort have empty bodies and
 * never throw it.
 */
public class TransactionException extends CardRuntimeException {
	
	/**
	 * An operation was attempted while a transaction was in progress
	 */
	public static final short IN_PROGRESS = 1;

	/**
	 * An operation was attempted which was only valid if a transaction
	 * is in progress
	 */
	public static final short NOT_IN_PROGRESS = 2;

	/**
	 * Internal JCRE buffer is full (during a transaction) and cannot
	 * support the request. The current transaction should be aborted.
	 */
	public static final short BUFFER_FULL = 3;

	/**
	 * An internal JCRE failure occurred.
	 */
	public static final short INTERNAL_FAILURE = 4;

	/**
	 * Constructs a TransactionException with the specified reason
	 * @param reason the reason for the exception
	 */
	public TransactionException(short reason) {
		super(reason);
	}
	
	 /**
     * Throw TransactionException with the specified reason.
     * @param reason the reason for the exception
     */
    public static void throwIt(short reason) {
        throw new TransactionException(reason);
    }
	
}
