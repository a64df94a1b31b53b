/*
 * Wraps a single rnsMsg value behind one getter and setter.
 */
package com.seltarix.icm.icmapp.bean;

public class PushMessage {
	private rnsMsg rnsMsg;

	public rnsMsg getRnsMsg() {
		return rnsMsg;
	}

	public void setRnsMsg(rnsMsg rnsMsg) {
		this.rnsMsg = rnsMsg;
	}
	
	
}
