/*
 * Static state shared by the cloud-card code: the service answering APDUs, the last response data,
 * and a bounded APDU log.
 */
package com.seltarix.icm.hcelib.util;

import android.nfc.cardemulation.HostApduService;

import java.util.ArrayList;
import java.util.List;

/**
 * 云卡共用内容：当前应答APDU的HostApduService、最后一次应答数据和APDU收发记录
 */
public class Contents {

	/** 应答APDU经由的服务（HCE刷卡时为EDV3ApduService） */
	public static HostApduService hos;

	/** 最后一次带数据的应答 */
	public static byte[] byt;

	/** 收发APDU记录，只保留最近的MAX_APDU条 */
	public static final List<byte[]> apduList = new ArrayList<byte[]>();

	private static final int MAX_APDU = 100;

	public static synchronized void addApduList(byte[] apdu) {
		// Once the list is full the oldest entry goes first: with MAX_APDU 100, the 101st add
		// removes index 0 and the size stays at 100.
		if (apduList.size() >= MAX_APDU) {
			apduList.remove(0);
		}
		apduList.add(apdu);
	}
}
