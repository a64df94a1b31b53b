/*
 * Checked base exception for BLE failures, holding only a message.
 */
package com.seltarix.icm.blelib.exception;

/**
 * 蓝牙操作异常
 */
public class BLException extends Exception {
    public BLException(String message) {
        super(message);
    }
}
