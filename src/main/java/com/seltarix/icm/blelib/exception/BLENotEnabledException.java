/*
 * BLException subtype thrown by BLEWapper.init when Bluetooth is switched off.
 */
package com.seltarix.icm.blelib.exception;

/**
 * 蓝牙未开启
 */
public class BLENotEnabledException extends BLException {
    public BLENotEnabledException(String message) {
        super(message);
    }
}
