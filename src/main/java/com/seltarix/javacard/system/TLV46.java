/*
 * TLV node, chained through oNext, whose value is set and read by native methods.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;

public class TLV46 {
    public TLV46 oNext;

    protected native short setValue(byte[] baValue, short sLength) throws ISOException;

    protected native short getValue(byte[] baBuffer, short sOffset);
}
