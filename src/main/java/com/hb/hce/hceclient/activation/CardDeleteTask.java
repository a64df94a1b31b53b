/*
 * Asks the server to cancel a cloud card on a background thread, then reports the outcome to a
 * RevokeCallback. It first checks that the client library is initialized and that the context,
 * token PAN and callback are present. It then posts a JSON body with the user id, library id,
 * device fingerprint and token PAN to the cancel URL, suffixed with the library id. respCode 100
 * yields ERROR_NONE with a null message. Network failures map to an HCEError from the HTTP status,
 * and parse failures or other codes yield ERROR_CARD_ACTIVATE.
 */
package com.hb.hce.hceclient.activation;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hb.http.HttpResult;
import com.hb.hce.bean.HceCardDeleteRequest;
import com.hb.hce.bean.Response;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.http.ApiUrls;
import com.hb.hce.http.HttpRequestSender;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.Logger;

class CardDeleteTask extends Thread {
	private final String tokenPan;
	private final Context context;
	/**
	 * Receives the result through CardRequests.postCallback.
	 */
	private final HCEClient.RevokeCallback callback;

	CardDeleteTask(final Context context, final String tokenPan, final HCEClient.RevokeCallback callback) {
		this.context = context;
		this.tokenPan = tokenPan;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {

			// When context, tokenPan or callback is missing, the callback is never called.
			if (HCEClientImpl.getInstance(context).isInitialized() == false) {
				Logger.logInfo("[申请注销云卡]HCE LIB库未初始化，不能进行后续操作!");
				if (callback != null) {
					CardRequests.postCallback(callback, HCEError.ERROR_NOT_INITIALIZED,
							"[申请注销云卡]HCE LIB库未初始化，不能进行后续操作!");
				}
			} else if (context != null && !TextUtils.isEmpty(tokenPan) && callback != null) {
				Gson gson = new Gson();

				// Read once because it goes into both the request body and the URL path.
				String hceLibId = HceConfigDao.getHceLibId(context);

				HceCardDeleteRequest requestObj = new HceCardDeleteRequest();
				requestObj.hceCardDeleteRequest = new HceCardDeleteRequest.HceCardDeleteObj();
				requestObj.hceCardDeleteRequest.userId = DeviceInfo2.getUserId(context);
				requestObj.hceCardDeleteRequest.hceLibId = hceLibId;
				requestObj.hceCardDeleteRequest.deviceFgp = DeviceInfo2.getDeviceHash(context);
				requestObj.hceCardDeleteRequest.tokenPan = tokenPan;
				String body = gson.toJson(requestObj);

				// With library id "L1" the request goes to cancelAccountUrl + "/L1".
				HttpResult httpResult = HttpRequestSender.postSync(
						ApiUrls.cancelAccountUrl + "/" + hceLibId, body);

				if (httpResult.isSuccess() == false) {

					Logger.logInfo("[申请注销云卡]申请注销云卡数据失败");

					// The HTTP status and any thrown cause decide which network error code the
					// callback sees.
					HCEError error = HttpRequestSender.toHceError(
							httpResult.getStatusCode(), httpResult.getThrowable());

					CardRequests.postCallback(callback, error,
							"[申请注销云卡] 网络请求失败");

				} else {
					String stringResponse = httpResult.getBody("utf-8");

					Response parsedResponse;
					try {
						parsedResponse = new Gson().fromJson(
								stringResponse, Response.class);
					} catch (Exception e) {
						Logger.logError("[申请注销云卡]解析json异常", e);
						CardRequests.postCallback(callback,
								HCEError.ERROR_CARD_ACTIVATE,
								"[申请注销云卡]解析json异常");
						// Returning keeps the unset parsedResponse from being used below.
						return;
					}

					if (parsedResponse == null) {
						Logger.logInfo("[申请注销云卡]解析json异常");
						CardRequests.postCallback(callback,
								HCEError.ERROR_CARD_ACTIVATE,
								"[申请注销云卡]解析json异常");
					} else if (parsedResponse.respCode != 100) {
						Logger.logInfo("[申请注销云卡]申请注销云卡数据状态码错误");
						CardRequests.postCallback(callback,
								HCEError.ERROR_CARD_ACTIVATE,
								"[申请注销云卡]申请注销云卡数据状态码错误");
					} else {
						// Success passes a null message, so the callback must accept null.
						CardRequests.postCallback(callback,
								HCEError.ERROR_NONE, null);
					}
				}
			} else {
				Logger.logInfo("[申请注销云卡]申请参数存在空值！");
			}

		} catch (Exception e) {
			// Exceptions from lookups, serialization or the request end here and are reported as
			// ERROR_GENERAL with the exception's text.
			Logger.logError("[申请注销云卡] 异常", e);
			CardRequests.postCallback(callback,
					HCEError.ERROR_GENERAL, e.toString());
		}

	}
}
