/*
 * Variant of PBOCDataImpl. Building it replaces the global HceUrlConfig.applicationInterface with
 * an HceCallbackAdapter. A consumed LUK is reported only to YikatongClient's registered interface,
 * not posted over HTTP, and is dropped if no interface is registered.
 */
package com.hb.hce.trade.bean;

import com.hb.hce.HceUrlConfig;
import com.hb.hce.bean.TransData;
import com.hb.hce.db.CardRecord;
import com.hb.hce.hceclient.YikatongClient;

public class YikatongPBOCData extends PBOCDataImpl {
	public YikatongPBOCData() {
		HceUrlConfig.applicationInterface = new HceCallbackAdapter(this);
	}
	
	@Override
	public void notifyLukConsumed(String lukId, CardRecord card, TransData transData) {
		if(YikatongClient.mYikatongInterface != null) {
			YikatongClient.mYikatongInterface.onLukConsumed(lukId, LukStatus.CONSUMED.toString(), LukReason.paymentTransactionDone.toString());
		}
	}
}
