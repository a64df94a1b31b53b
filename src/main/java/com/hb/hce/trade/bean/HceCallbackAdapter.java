/*
 * Implements the HCE application callback interface with no behaviour: isReady always answers
 * false, and every event and error callback returns without acting. YikatongPBOCData installs it
 * as HceUrlConfig.applicationInterface, so callbacks routed through that field land here.
 */
package com.hb.hce.trade.bean;

import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.hceclient.HCEPaymentTransaction;

class HceCallbackAdapter implements HCEApplicationInterface {
	final YikatongPBOCData owner;
	
	HceCallbackAdapter(final YikatongPBOCData pbocData) {
		this.owner = pbocData;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public void onError(HCEError error, String data) {
	}

	@Override
	public void onPaymentCardEvent(PaymentCardEvent event, HCEPaymentCard paymentCard) {
	}

	@Override
	public void onPaymentTransactionEvent(PaymentTransactionEvent event, HCEPaymentTransaction paymentTransaction) {
	}

	@Override
	public void onTransactionError(HCEError error, HCEPaymentTransaction paymentTransaction, String data) {
	}
}
