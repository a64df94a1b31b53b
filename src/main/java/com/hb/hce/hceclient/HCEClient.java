package com.hb.hce.hceclient;

import java.util.List;

/**
 * Entry point the application uses to manage cards and the HCE payment service.
 */
public abstract interface HCEClient {

	/**
	 * Sets when a payment may proceed: with the screen on, after screen unlock, or after the app
	 * is unlocked.
	 */
	public static enum HCEPaymentMode {
		PAYMODE_SCREEN_ON, PAYMODE_SCREEN_UNLOCK, PAYMODE_APP_UNLOCK;
	}
	
	/*
	 * represents HCEClient operation state
	 */
	public enum ClientState {
		/**
		 * Expected to move from NOT_INITIALIZED through INITIALIZED to READY.
		 */
		NOT_INITIALIZED, INITIALIZED, READY
	};
	
	/*
	 * initialize with userId and a callback for completion of the registering
	 */
	public interface InitializeCallback {
		/**
		 * hceError is ERROR_NONE when initialization succeeded.
		 */
		public void onInitialized(HCEError hceError, String userId);
	}

	/*
	 * callback for completion of revoking a payment card
	 */
	public interface RevokeCallback {
		/**
		 * cardHash identifies which card the revoke result is for.
		 */
		public void onCardRevoked(HCEError hceError, String cardHash);
	}

	/*
	 * returns callback for retrieving trading log into TradeLogEntry
	 */
	public interface TradeLogCallback {
		/**
		 * Receives the requested trade log, or an error in place of it.
		 */
		public void onTradeLogReceived(HCEError hceError, TradeLogEntry tradeLogEntry);
	}
	
	
	/*
	 * return client id for current HCEClient
	 */
	public String getClientId();
		
	/*
	 * check if the Client is initialized, else client is not initialized
	 */
	public boolean isInitialized();
	
	/*
	 * set the interface that receives events from this client
	 */
	public void setApplicationInterface(HCEApplicationInterface applicationInterface);
	
	/*
	 * Initialize using userId as input, this user id is an ID used for identifying the unique relation between a device and a user account.
	 * The result is reported through the given callback
	 */
	public void initialize(String uniqueUserId, InitializeCallback initializeCallback);
	
	/*
	 * close and cleanup all after initialize
	 */
	public void close();
	
	/*
	 * returns HCEClient state
	 */
	public ClientState getState();
	
    /* 
     * return current userId, if available. If userId doesn't exist, returns null
     */
	public String getRegisterUserId();
	
	/*
	 * apply for a payment card
	 */
	public void applyCard(HCEApplyCardInformation applyCardInformation);
	
	/*
	 * activate a card specified by cardHash and activationCode
	 */
	public void activateCard(String cardHash, String activationCode);
	
	/*
	 * apply an activation code
	 */
	public void applyActivationCode(String activationCode);
	
	/*
	 * execute hce revoke operation for revoking a payment card specified by cardHash
	 */
	public void revokeCard(String cardHash, RevokeCallback revokeCallback);

	/*
	 * returns list of payment cards
	 */
	public List<HCEPaymentCard> getPaymentCards();
	
	/*
	 * set a default payment card, using a cardHash to identify the card. It returns boolean status
	 */
	public boolean setDefaultPaymentCard(String cardHash);
	
	/*
	 * set a default payment card, using a payment card as input, it returns boolean status
	 */
	public boolean setDefaultPaymentCard(HCEPaymentCard paymentCard);
	
	/*
	 * set a temp payment card, using a cardHash as input
	 */
	public void setTempPaymentCard(String cardHash);
	
	/*
	 * obtain temp payment card 
	 */
	public HCEPaymentCard getTempPaymentCard();
	
	/*
	 * obtain default payment card 
	 */
	public HCEPaymentCard getDefaultPaymentCard();
	
	/*
	 * a function used to request trade logs
	 */
	public void getPaymentTradeLog(String cardHash, String fromDateStr, String toDateStr, TradeLogCallback callback);
	
	/*
	 *  start the HCE service
	 */
	public HCEError start();
	
	/*
	 * get current payment mode in use by HCE payment service
	 */
	public HCEPaymentMode getHCEPaymentMode();
	
	/*
	 * set payment mode for HCE payment service
	 */
	public boolean setHCEPaymentMode(HCEPaymentMode hcePaymentMode);
	
}
