package com.seltarix.icm.blelib.proltrol;

/**
 * 手环协议帧异常（应答超时、帧格式或校验错误）
 */
public class LPException extends Exception {
    /**
     * Kept apart from BLException, so frame errors and link errors can be caught separately.
     */
    public LPException(String message) {
        super(message);
    }
}
