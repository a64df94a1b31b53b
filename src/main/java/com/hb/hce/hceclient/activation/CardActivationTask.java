/*
 * Runs a cloud-card activation on its own thread and reports the outcome to an
 * HCEApplicationInterface. Once the client library is initialized, it reads a per-card activation
 * URL from stored config and posts a JSON request. The request carries the library id, user id,
 * device fingerprint, token PAN and activation code. A reply with respCode 100 that passes
 * validateData marks the card CLOUD_CARD_ACTIVATED in storage, raises a CARD_ACTIVATED event and
 * posts ERROR_NONE. Failures are sent through CardRequests.postError, and any exception thrown
 * along the way is caught and reported as ERROR_CARD_ACTIVATE.
 */
package com.hb.hce.hceclient.activation;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hb.http.HttpResult;
import com.hb.hce.bean.HCECardActivationRequest;
import com.hb.hce.bean.HCECardActivationResponse;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.http.HttpRequestSender;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.Logger;

/**
 * An instance is single-use: a Thread can be started only once, and all fields are fixed at
 * construction.
 */
class CardActivationTask extends Thread {

	private final Context context;
	private final String activationCode;
	private final String tokenPan;
	private final HCEApplicationInterface appInterface;

	CardActivationTask(final Context context, final String tokenPan,
			final String activationCode,
			final HCEApplicationInterface appInterface) {
		this.context = context;
		this.tokenPan = tokenPan;
		this.activationCode = activationCode;
		this.appInterface = appInterface;
	}

	@Override
	public void run() {

		try {

			if (HCEClientImpl.getInstance(context).isInitialized() == false) {
				Logger.logInfo("[云卡激活]HCE LIB库未初始化，不能进行后续操作!");
				CardRequests.postError(appInterface, HCEError.ERROR_NOT_INITIALIZED,
						"[云卡激活]HCE LIB库未初始化，不能进行后续操作!", tokenPan);
			} else {
				// Config keys are prefixed with the token PAN, so each card keeps its own URL;
				// with token PAN "T1" the key read is "T1unionpay_activationProofUrl".
				String activationProofUrl = HceConfigDao.getConfigValue(context,
						tokenPan + "unionpay_activationProofUrl");
				if (TextUtils.isEmpty(activationProofUrl)) {
					Logger.logInfo("[云卡激活]云卡激活URL为空");
				} else {
					HCECardActivationRequest requestParams = new HCECardActivationRequest();
					requestParams.hceCardActivation = new HCECardActivationRequest.HceCardActivation();
					requestParams.hceCardActivation.hceLibId = HceConfigDao
							.getHceLibId(context);
					requestParams.hceCardActivation.userId = DeviceInfo2
							.getUserId(context);
					requestParams.hceCardActivation.deviceFgp = DeviceInfo2
							.getDeviceHash(context);
					requestParams.hceCardActivation.tokenPan = tokenPan;
					requestParams.hceCardActivation.activationCode = activationCode;

					Gson gson = new Gson();
					String inputString = gson.toJson(requestParams);

					// The completed result is returned directly, so this thread waits for the
					// whole network round trip.
					HttpResult httpResult = HttpRequestSender.postSync(
							activationProofUrl, inputString);

					if (httpResult.isSuccess() == false) {

						Logger.logInfo("[云卡激活]请求云卡激活数据失败");
						// The HTTP status and any thrown cause are turned into an HCEError, so the
						// app gets a network-specific code rather than ERROR_CARD_ACTIVATE.
						HCEError error = HttpRequestSender.toHceError(
								httpResult.getStatusCode(),
								httpResult.getThrowable());

						CardRequests.postError(appInterface, error,
								"[激活码申请]---"+"网络出现异常！",
								tokenPan);

					} else {
						String responseString = httpResult.getBody("utf-8");

						HCECardActivationResponse parsedResponse;
						try {
							parsedResponse = new Gson().fromJson(
									responseString,
									HCECardActivationResponse.class);
						} catch (Exception e) {
							Logger.logError("[云卡激活]解析json异常", e);
							CardRequests.postError(appInterface,
									HCEError.ERROR_CARD_ACTIVATE, "[云卡激活]解析json异常",
									tokenPan);
							// Returning here stops run, since there is no parsed response to
							// continue with.
							return;
						}

						// Gson yields null for an empty body, so an empty body and a reply failing
						// validateData both reach the final else and are reported as a parse
						// error.
						if (parsedResponse != null && parsedResponse.validateData()) {
							// Only respCode 100 counts as success.
							if (parsedResponse.respCode != 100) {
								Logger.logInfo("[云卡激活]请求云卡激活数据状态码错误");
								CardRequests.postError(appInterface,
										HCEError.ERROR_CARD_ACTIVATE,
										"[云卡激活]请求云卡激活数据状态码错误", tokenPan);
							} else if (!parsedResponse.validateData()) {
								Logger.logInfo("[云卡激活]云卡激活数据存在空值");
								CardRequests
										.postError(appInterface,
												HCEError.ERROR_CARD_ACTIVATE,
												"[云卡激活]云卡激活数据存在空值", tokenPan);
							} else {

								// The result of the delete is only logged; activation proceeds
								// whether it returned true or false.
								final boolean isSuccess = HceConfigDao
										.deleteConfig(
												context,
												tokenPan
														+ "unionpay_activationRequestUrl");
								Logger.logError("[云卡激活]删除云卡激活时候的地址是否成功："
										+ isSuccess);

								// The status is stored before the event fires, so it is already
								// saved when the app is told.
								CardDao.updateCardStatus(
										context,
										tokenPan,
										HCEPaymentCard.CardStatus.CLOUD_CARD_ACTIVATED);

								// The event carries a fresh record holding only the token PAN, not
								// the stored card row.
								CardRecord record = new CardRecord();
								record.setTokenPan(tokenPan);
								appInterface
										.onPaymentCardEvent(
												HCEApplicationInterface.PaymentCardEvent.CARD_ACTIVATED,
												new PaymentCardImpl(record));

								// Success is also reported through postError, with ERROR_NONE as
								// the code.
								CardRequests.postError(appInterface,
										HCEError.ERROR_NONE, "[云卡激活]云卡激活成功",
										tokenPan);
							}
						} else {
							Logger.logInfo("[云卡激活]解析json异常");
							CardRequests.postError(appInterface,
									HCEError.ERROR_CARD_ACTIVATE, "[云卡激活]解析json异常",
									tokenPan);
						}
					}
				}
			}

		} catch (Exception e) {
			// Covers failures in config or device lookups, JSON serialization, the request and the
			// storage update.
			Logger.logError("[云卡激活]云卡激活异常", e);
			CardRequests.postError(appInterface, HCEError.ERROR_CARD_ACTIVATE,
					"[云卡激活]云卡激活异常", tokenPan);
		}
	}
}
