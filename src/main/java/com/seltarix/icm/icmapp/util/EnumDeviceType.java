/*
 * Declares three device-type constants and no fields or behaviour.
 */
package com.seltarix.icm.icmapp.util;

/**
 * 设备类型
 */
public enum EnumDeviceType {
	isNFC,isDevice,isNotNFCDevice;
}
