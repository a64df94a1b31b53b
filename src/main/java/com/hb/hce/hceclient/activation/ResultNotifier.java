/*
 * Packages a revoke result, an error code plus message, as a Runnable, so the callback fires later
 * on whichever thread runs it.
 */
package com.hb.hce.hceclient.activation;

import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;

class ResultNotifier implements java.lang.Runnable {

	private final HCEClient.RevokeCallback callback;
	private final HCEError error;
	private final String message;

	ResultNotifier(final HCEClient.RevokeCallback callback,
			final HCEError error, final String message) {
		this.callback = callback;
		this.error = error;
		this.message = message;
	}

	@Override
	public void run() {
		// callback must be non-null when run is called.
		callback.onCardRevoked(error, message);
	}
}
