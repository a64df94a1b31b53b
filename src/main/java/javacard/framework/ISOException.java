package javacard.framework;

import android.nfc.cardemulation.HostApduService;

import com.hb.hce.util.HandleData;

public class ISOException  extends CardRuntimeException {
	
	/**
	 * @param reason the reason for the exception
	 */
	public ISOException(short reason) {
		super(reason);
	}
	
	public static void throwIt(short reason) {
		throw new ISOException(reason);
	}

	/**
	 * Sends the status word as the response instead of throwing.
	 */
	public static void throwIt(short stateCode,HostApduService has){
		has.sendResponseApdu(HandleData.shortToByteArray(stateCode));
	}
	
	
	
}
