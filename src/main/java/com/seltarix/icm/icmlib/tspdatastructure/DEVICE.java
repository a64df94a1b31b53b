package com.seltarix.icm.icmlib.tspdatastructure;

import android.nfc.Tag;

import java.io.Serializable;

/**
 * Plain holder of one connected reader's state; Serializable so it can be passed whole. The
 * NFC Tag and the open handle are not serialized and are null in a deserialized copy.
 */
public class DEVICE implements Serializable{
	
	public String strDeviceName;
	public String szKeySerialNumber;
	public String strDevicePath;
	public String strDeviceInfo;
	public String strAtr;
	public int    iAtrLen;
	public boolean bInSecurityMode;
	public int    iState;
	public int    iType;
	public int    iRefCount;
	public int    iInUse;
	public int    iVersion;
	public String strSessionKey;
	public int    iFlags;

	public int    iRevered1 = 1;
	public int    iRevered2;

	public boolean bValid;
	public transient Object hHandle;
	
	public int productType;
	/**
	 * Default handshake string, used until a caller sets another one.
	 */
	public String shakeHandStr="BBBBBBBBBB";
	public transient Tag nfctag;
	
}
