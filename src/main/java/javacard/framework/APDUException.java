package javacard.framework;

public class APDUException extends CardRuntimeException {

	public APDUException(short reason) {
		super(reason);
	}

	public static void throwIt(short reason) {
		throw new APDUException(reason);
	}
}
