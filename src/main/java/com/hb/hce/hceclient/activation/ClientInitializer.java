/*
 * Starts client initialization on a background thread and provides helpers for that work: sending
 * error results back to the main thread, and RSA-decrypting data with either a built-in PKCS#8
 * private key or a key the caller supplies. initialize only creates and starts an InitializeTask
 * thread, giving it the context, the callback and the push-registration URL. The appId argument is
 * not passed to the task. Both decrypt helpers return null instead of throwing, so callers must
 * check the result.
 */
package com.hb.hce.hceclient.activation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.http.ApiUrls;
import com.hb.hce.util.Logger;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.util.encoders.Base64;

public class ClientInitializer {

	
	/**
	 * Bound to the main looper when the class loads, so anything posted here runs on the UI thread
	 * no matter which worker thread calls notifyError.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	
	public static final void initialize(final Context context, final String appId, final HCEClient.InitializeCallback callback) {
		// Returns at once; the caller hears the outcome later through the callback.
		Thread initializeThread = new Thread(new InitializeTask(context, callback, ApiUrls.pushRegisterUrl));
		initializeThread.start();
	}
	
	static final void notifyError(final HCEClient.InitializeCallback callback, final HCEError error, final String errorMsg) {
		Logger.logError("[initialize]error=" + error.toString());
		Logger.logError("[initialize]errorMessage=" + errorMsg);
		// With a null callback the error is only logged.
		if (callback != null) {
			mainHandler.post(new ResultNotifier2(callback, error, errorMsg));
		}
	}

	static final byte[] decodeRsaByDefaultKey(byte[] data) {
		byte[] result = null;
		try {
			// The key is stored as Base64 PKCS#8 DER and rebuilt on every call; no key or cipher
			// object is kept between calls.
			byte[] privateKeyByte = Base64.decode("MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgRJMmXAJYGXBOAXnOX0JW8PS20UQFzGDdwlZus/FQS4g7jcfhYKnrT6y2MIzwOz4/m0Nrbud+zgDTZ0BQ3tP8Lhybotkosqmhas5zVfjxTSjC708Gv0XiLGW1scaKTj0G9n80e0rlf9bsnUyYCGC32QUU98gSFcdOgGW2dSO7GcXfdZy1/OQdQNOQNEyBWUFGHG/vWjdCN47LlTwyFzbeitQYbMfxApdu/wLHo5gJvCKuHwanA96LvTogmHwhDQttnCRV5PqnSKYQ6OxNpepb+FCNXrGiuH07fS1NRplFk7Mw59/5aR3X44Cfd0QSYbXd9+Bm7YSTpb1DqexPw6tlZYTTjU9iltr1SwmArO+TUETYIJYfpl0/EezFyBdgPDR1ebeE+Rtket34xjeIPD2KudbNxRjWv2YzrbkmAYLz08K9TagZ4c/1U1ToCE1XmpSC2ETPY6DEaKuRci3WvcKdXdAhoyG2y3zI0z3OEjixqAZsZzglya1OvK24H71J0h9dtdVQdmnLfV5J0t7J48K/l4dfA1GwOa0Gkws+tSKWhh84eVvPToai09mMVoVotILQgt4AsB+yQeJlWmHh3sGUbgctoArLjybIUdlC3deLuBg2/ZakQNEbElsa5xd+CKPavbEStspAYwOxeDnifYDW0tnWlm/aYHyWk7Zc/dJ7LjXc9+zoQTx8PhFj49fNrACZxAF39zmMOZHsDcvyPsBadTlkeiaZQhp5JA93N+C++BnPC6mOI23S3W0ILWifO4vDpEeDfPoqTaFPAE4vh1IKmes45T/14uySNo");
			PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyByte);
			KeyFactory rsaFactory = KeyFactory.getInstance("RSA");
			PrivateKey priKey = rsaFactory.generatePrivate(privateKeySpec);
			// PKCS#1 v1.5 decryption takes at most one block the size of the key's modulus; longer
			// input or bad padding makes doFinal throw, which ends in the catch below.
			Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsaCipher.init(Cipher.DECRYPT_MODE, priKey);
			result = rsaCipher.doFinal(data);
		} catch (Exception e) {
			Logger.logError("[decodeRsaByDefaultPrivateKey]异常", e);
		}
		return result;
	}

	static final byte[] decodeRsaByHceKey(byte[] data, byte[] privateKey) {
		byte[] result = null;
		try {
			// privateKey must be PKCS#8-encoded DER bytes; otherwise generatePrivate throws and
			// null is returned.
			PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKey);
			KeyFactory rsaFactory = KeyFactory.getInstance("RSA");
			PrivateKey priKey = rsaFactory.generatePrivate(privateKeySpec);
			Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsaCipher.init(Cipher.DECRYPT_MODE, priKey);
			result = rsaCipher.doFinal(data);
		} catch (Exception e) {
			Logger.logError("[decodeRsaByHcePrivateKey]异常", e);
		}
		return result;
	}
}
