/*
 * Passes one error code and message to a listener's onError when run. CardRequests.postError
 * queues it on the main-thread handler.
 */
package com.hb.hce.hceclient.activation;

import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEError;

class ErrorCallbackTask implements Runnable {
	private final HCEApplicationInterface callback;
	private final HCEError error;
	private final String message;

	ErrorCallbackTask(HCEApplicationInterface callback, HCEError error, String message) {
		this.callback = callback;
		this.error = error;
		this.message = message;
	}

	@Override
	public void run() {
		callback.onError(error, message);
	}
}
