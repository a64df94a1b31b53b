/*
 * Serializable transaction type that carries only enums for abort reasons and transaction states.
 */
package com.hb.hce.hceclient;

import java.io.Serializable;

public interface HCEPaymentTransaction extends Serializable {

	public enum AbortReason {
		CVM_TIMEOUT, APPLICATION_ABORT, END_USER_ABORT
	};

	public enum TransactionState {
		STARTED, COMPLETED_SUCCESS, COMPLETED_FAILURE, COMPLETED_ABORT
	};

}
