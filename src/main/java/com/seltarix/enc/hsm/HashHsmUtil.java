/*
 * Computes hashes by delegating to a HashHsm implementation from EncFactory, with no state kept
 * between calls.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.HashType;
import com.seltarix.enc.hsm.inte.HashHsm;
import com.seltarix.enc.hsm.util.EncFactory;

public class HashHsmUtil {

    public static byte[] genHash(HashType hashType, byte[] message) throws Exception {
        HashHsm util = EncFactory.<HashHsm>getInstance(HashHsm.class);
        return util.genHash(hashType, message);
    }

    /**
     * Unlike genHash, this takes no HashType and instead passes userID and publicKey along with
     * the message.
     */
    public static byte[] genSM3Hash(byte[] userID, byte[] publicKey, byte[] message) throws Exception {
        HashHsm util = EncFactory.<HashHsm>getInstance(HashHsm.class);
        return util.genSM3Hash(userID, publicKey, message);
    }


}
