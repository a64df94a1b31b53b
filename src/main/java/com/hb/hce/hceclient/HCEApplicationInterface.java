package com.hb.hce.hceclient;

/*
 * interface provided for applications implementing to receive related events produced by HCEClient
 */
public interface HCEApplicationInterface {

	/*
	 * represents events related to HCEPaymentCard object at the client side
	 */
	public enum PaymentCardEvent {
		/**
		 * Order here has no meaning to the code shown; add new events at the end if anything
		 * depends on ordinal values.
		 */
		CARD_ADDED, CARD_ACTIVATION_CODE_APPLIED, CARD_ACTIVATED, CARD_PROFILE_UPDATED, CARD_DELETED,CARD_SUSPENED,CARD_RESUMED, KEY_TOKEN_CONSUMED, ALL_KEY_TOKENS_CONSUMED, KEY_TOKENS_RECEIVED
	};

	/*
	 * represents hce operations status at the client side
	 */
	public enum OperationEvent {
		/**
		 * Reports whether a client operation is waiting for network, has finished, or whether
		 * every queued operation is done.
		 */
		OPERATION_PENDING_NO_NETWORK, OPERATION_COMPLETED, ALL_OPERATIONS_COMPLETED
	};

	/**
	 * Passed to onPaymentTransactionEvent once a transaction ends or pauses for PIN entry.
	 */
	public enum PaymentTransactionEvent {
		TRANSACTION_COMPLETED_SUCCESS, TRANSACTION_COMPLETED_APPLICATION_ABORTED, TRANSACTION_SUSPENDED_PIN_IS_REQUIRED
	}
	
	/**
	 * Lifecycle events of the client as seen by the application.
	 */
	public enum ClientEvent {
		READY, INITIALIZING,SUSPENDED,REVOKED
	}

	/*
	 * return a boolean value to inform application interface that it is ready
	 * to receive data
	 */
	public boolean isReady();

	/*
	 * a client event related to payment cards user profile, preferences and additional attributes 
	 */
	public void onPaymentCardEvent(PaymentCardEvent paymentCardEvent, HCEPaymentCard paymentCard);

	/*
	 * a payment transaction event that is passed to application after payment
	 * transaction is complete as success or failure
	 */
	public void onPaymentTransactionEvent(PaymentTransactionEvent transactionEvent,
			HCEPaymentTransaction paymentTransaction);

	/*
	 * an error event for transactions, for example CVM time out error
	 */
	public void onTransactionError(HCEError hceError, HCEPaymentTransaction paymentTransaction, String optionalMessage);

	/*
	 * an error event that is passed to application at runtime such as short
	 * lived network link, security error
	 */
	public void onError(HCEError hceError, String optionalMessage);

}
