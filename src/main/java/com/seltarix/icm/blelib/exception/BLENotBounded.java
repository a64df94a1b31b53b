/*
 * BLException subtype carrying only a message; BLEWapper.init declares it.
 */
package com.seltarix.icm.blelib.exception;

/**
 * 设备未绑定
 */
public class BLENotBounded extends BLException {
    public BLENotBounded(String message) {
        super(message);
    }
}
