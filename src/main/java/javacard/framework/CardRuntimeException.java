package javacard.framework;

/**
 * Base class of the card runtime exceptions; the reason is a short code.
 */
public class CardRuntimeException extends RuntimeException {

	private short reason;

	public CardRuntimeException(short reason) {
		this.reason = reason;
	}

	public short getReason() {
		return reason;
	}

	public void setReason(short reason) {
		this.reason = reason;
	}

	public static void throwIt(short reason) throws CardRuntimeException {
		throw new CardRuntimeException(reason);
	}
}
