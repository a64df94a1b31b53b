package org.globalplatform;

import javacard.framework.Shareable;

/**
 * An application that takes data from its security domain (STORE DATA).
 */
public interface Application extends Shareable {

	void processData(byte[] baBuffer, short sOffset, short sLength);
}
