/*
 * BLException subtype thrown by BLEWapper.init when BLE is unavailable.
 */
package com.seltarix.icm.blelib.exception;

/**
 * 设备不支持BLE
 */
public class BLENotSupportException extends BLException {
    public BLENotSupportException(String message) {
        super(message);
    }
}
