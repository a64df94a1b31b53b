/*
 * Declares the services the PBOC trade code needs: card lookup and conversion to CardData, card
 * status and ATC updates, LUK loading and LUK status and reason updates, LUK event notifications,
 * and device state such as the screen state and the MAC address. PBOCDataImpl implements it over
 * local storage and Android services.
 */
package com.hb.hce.trade.bean;

import com.hb.hce.bean.TransData;
import com.hb.hce.db.CardRecord;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.util.pbocutil.ScreenState;

public interface PBOCData {
	public enum LukStatus {
		READY, CONSUMED, NOTIFY
	}
	
	/**
	 * The LUK-consumed notices send LukReason and LukStatus constants as text through toString, so
	 * renaming a constant changes the transmitted value.
	 */
	public enum LukReason {
		paymentTransactionDone, 
		cvmTimeout, 
		endUserAbort, 
		applicationAbort, 
		apduFailure, 
		expired, 
		wipedLocally, 
		deprecated
	}

	public boolean isServiceReady();
	
	public boolean updateCardStatus(String tokenPan, int status);
	
	public void updateLukReason(int lukId, PBOCData.LukReason reason);
	
	public void updateLukStatus(int lukId, LukStatus status);
	
	public CardData toCardData(CardRecord card);
	
	public CardRecord getDatabase();
	
	public HCEClient.HCEPaymentMode getPaymentMode();
	
	public boolean clearLukData(String cardNumber, String atcValue);
	
	public LukModel loadLukModel(String cardNumber, String tokenPan);
	
	public ScreenState getScreenState();
	
	public String getMacAddress();
	
	public void notifyLukUpdate(CardRecord card, TransData transData);
	
	public void notifyLukConsumed(String lukId, CardRecord card, TransData transData);
	
	public boolean updateCardField(String tokenPan, String atcValue);
	
	public boolean canHandle(TransactionRecord trans);
}
