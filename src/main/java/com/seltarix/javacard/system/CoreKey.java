/*
 * Key that loads itself from a buffer and links to the next key.
 */
package com.seltarix.javacard.system;

import javacard.security.Key;

public interface CoreKey extends Key
{
    short setValue(byte[] abKey, short sOffset, Session oSecure);

    CoreKey getNext();
    void setNext(CoreKey oKey);
}
