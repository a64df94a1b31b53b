package com.seltarix.icm.icmlib.utils;

/**
 * 设备通道类型
 */
public interface PubKeyTypes {
    int DEVICE_TYPE_NFC = 0x00080000;
    int DEVICE_TYPE_BLE = 0x00040000;
}
