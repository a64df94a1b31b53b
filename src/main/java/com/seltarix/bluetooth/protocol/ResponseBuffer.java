/*
 * Holds one reply: the data bytes, their length after MessageHandler removes the two status bytes,
 * and the status word, which waiting code treats as set once it is nonzero.
 */
package com.seltarix.bluetooth.protocol;

import com.seltarix.util.HexUtil;


public final class ResponseBuffer {

    public byte[] data = new byte[4096];

    public int length;

    public int status;

    public int reserved1, reserved2;

    private static String describe(ResponseBuffer rb) {
        return HexUtil.bytesToHex(rb.data, rb.length) + HexUtil.intToHex(rb.status);
    }

    private long timestamp;

}
