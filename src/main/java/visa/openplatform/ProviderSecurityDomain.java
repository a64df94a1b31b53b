/*
 * Declares the secure-channel operations a provider security domain offers: opening and closing a
 * channel, checking external authentication, unwrapping commands and decrypting keys. Extending
 * Shareable lets other applets call it across the Java Card firewall.
 */
package visa.openplatform;

import javacard.framework.APDU;
import javacard.framework.CardRuntimeException;
import javacard.framework.Shareable;

public interface ProviderSecurityDomain extends Shareable
{
	public short openSecureChannel(APDU oApdu) throws CardRuntimeException;

	public void verifyExternalAuthenticate(byte bIndex, APDU oApdu) throws CardRuntimeException;
	
	public void unwrap(byte bIndex, APDU oApdu) throws CardRuntimeException;
	
	public void closeSecureChannel(byte bIndex) throws CardRuntimeException;
	
	boolean decryptVerifyKey(byte bIndex, APDU oApdu, short sLength) throws CardRuntimeException;
}
