package com.hb.hce.hceclient.activation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.util.Logger;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.util.encoders.Base64;

public class ClientInitializer {

	
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	
	public static final void initialize(final Context context, final String appId, final HCEClient.InitializeCallback callback) {
		Thread initializeThread = new Thread(new InitializeTask(context, callback, appId));
		initializeThread.start();
	}
	
	static final void notifyError(final HCEClient.InitializeCallback callback, final HCEError error, final String errorMsg) {
		Logger.logError("[initialize]error=" + error.toString());
		Logger.logError("[initialize]errorMessage=" + errorMsg);
		if (callback != null) {
			mainHandler.post(new ResultNotifier2(callback, error, errorMsg));
		}
	}

	static final byte[] decodeRsaByDefaultKey(byte[] data) {
		byte[] result = null;
		try {
			byte[] privateKeyByte = Base64.decode("BASE64_PKCS8_RSA_PRIVATE_KEY_PLACEHOLDER");
			PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyByte);
			KeyFactory rsaFactory = KeyFactory.getInstance("RSA");
			PrivateKey priKey = rsaFactory.generatePrivate(privateKeySpec);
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
