/*
 * Holds one saved reader record whose identity rests on its address alone, so hash-based
 * collections treat two records with equal addresses as one device.
 */
package com.seltarix.icm.icmapp.bean;

/**
 * 已保存的蓝牙读卡器，按地址区分
 */
public class DeviceInfo {
	private int ID;
	private String NAME;
	private String ADDRESS;
	private boolean ISDEFAULT;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String NAME) {
		this.NAME = NAME;
	}

	public String getADDRESS() {
		return ADDRESS;
	}

	public void setADDRESS(String ADDRESS) {
		this.ADDRESS = ADDRESS;
	}

	public boolean isISDEFAULT() {
		return ISDEFAULT;
	}

	public void setISDEFAULT(boolean ISDEFAULT) {
		this.ISDEFAULT = ISDEFAULT;
	}

	@Override
	public boolean equals(Object o) {
		// Equal only when both ADDRESS values are the same non-null string; a record with a null
		// ADDRESS equals nothing, not even itself.
		return o instanceof DeviceInfo && ADDRESS != null && ADDRESS.equals(((DeviceInfo) o).ADDRESS);
	}

	@Override
	public int hashCode() {
		// Hashes ADDRESS only, matching equals, so changing ID, NAME or ISDEFAULT never changes
		// the hash.
		return ADDRESS == null ? 0 : ADDRESS.hashCode();
	}
}
