/*
 * Computes MACs through a MacHsm implementation obtained from EncFactory on each call, with no
 * state kept here.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.inte.MacHsm;
import com.seltarix.enc.hsm.util.EncFactory;

public class MacHsmUtil {


    /**
     * This wrapper takes initVector before message but passes message before initVector to MacHsm,
     * and ansiX99 below does the same. Keep that order when editing either call.
     */
    public static byte[] unionPayPOS(Object computeKey, byte[] initVector, byte[] message) throws Exception {
        MacHsm util = EncFactory.<MacHsm>getInstance(MacHsm.class);
        return util.unionPayPOS(computeKey, message, initVector);
    }


    public static byte[] ansiX99(Object computeKey, KeyType computeKeyType, byte[] initVector, byte[] message) throws Exception {
        MacHsm util = EncFactory.<MacHsm>getInstance(MacHsm.class);
        return util.ansiX99(computeKey, computeKeyType, message, initVector);
    }


}
