/*
 * Package registry entry whose delete proceeds only while the card manager state reads 1;
 * otherwise it raises a conditions-of-use ISO exception before the inherited delete runs.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;

import visa.openplatform.OPSystem;

public class PackageReg extends PackageRegLinked {
    public static final byte DEFAULT_ID = (byte) 0;

    PackageReg(byte[] baBuffer, short sOffset) {
        super(baBuffer, sOffset);
    }

    public void delete() throws ISOException {
        if (OPSystem.getCardManagerState() != (byte) 1) {
            GSystem.throwISOExceptionConditionOfUse();
        }
        super.delete();
    }
}
