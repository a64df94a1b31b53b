/*
 * Holds the command state of each domain; reset aborts any open transaction before clearing sFlag,
 * so pending writes are rolled back.
 */
package com.seltarix.javacard.system;

import javacard.framework.JCSystem;

public class SDContext {
	public GINS oINS;
	public Session oSession;
	public short sFlag;
	public Register appregSD1;
	public Register appregSD;
	public short sOTAFlag;

	public void reset() {
		if (JCSystem.getTransactionDepth() != 0) {
			JCSystem.abortTransaction();
		}
		sFlag = 0;
	}
}
