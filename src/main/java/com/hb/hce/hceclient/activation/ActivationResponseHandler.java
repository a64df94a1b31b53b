/*
 * Handles the HTTP reply to an activation-code request for one token PAN. Network failures, empty
 * bodies, bad JSON and non-100 codes each become an error callback. A reply with code 100 marks
 * the card's status, checks the reply, stores the returned activation URL under a key built from
 * the token, and reports the card through the CARD_ACTIVATION_CODE_APPLIED event. Each outcome is
 * posted through CardRequests.postError, including success, which uses ERROR_NONE.
 */
package com.hb.hce.hceclient.activation;

import static com.hb.hce.util.Logger.logError;
import static com.hb.hce.util.Logger.logInfo;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hb.hce.bean.HCEActivationResponse;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.http.HttpRequestSender;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

class ActivationResponseHandler extends TextHttpResponseHandler {
	private final HCEApplicationInterface callback;
	/**
	 * Used both as the prefix of the stored config key and to load the card record after the
	 * update.
	 */
	private final String tokenPan;
	private final Context context;

	ActivationResponseHandler(HCEApplicationInterface callback, String tokenPan, Context context) {
		this.callback = callback;
		this.tokenPan = tokenPan;
		this.context = context;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
		logError(e);
		// The HTTP status and throwable are both passed to toHceError to pick the error code; the
		// raw body is only logged.
		CardRequests.postError(callback, HttpRequestSender.toHceError(statusCode, e), "[激活码申请]---访问网络的时候发生了错误！", tokenPan);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		logInfo("激活码申请下行报文：" + responseString);
		if (TextUtils.isEmpty(responseString)) {
			CardRequests.postError(callback, HCEError.ERROR_DATA, "[激活码申请]---服务端返回数据有错误（空值）！", tokenPan);
		} else {
			try {
				HCEActivationResponse hceActivationResponse = new Gson().fromJson(responseString, HCEActivationResponse.class);
				int respCode = hceActivationResponse.respCode;
				// 100 is the only success code; any other value reports
				// ERROR_CARD_ACTIVATION_CODE_APPLY.
				if (respCode == 100) {
					// The status is written before validateData runs, so a card stays
					// ACTIVATE_CODE_REQUESTED even when the later field check fails.
					CardDao.updateCardStatus(context, tokenPan, HCEPaymentCard.CardStatus.ACTIVATE_CODE_REQUESTED);
					if (!HCEActivationResponse.validateData(hceActivationResponse)) {
						CardRequests.postError(callback, HCEError.ERROR_DATA, "[激活码申请]---存储数据库时字段存在空值！", tokenPan);
					} else {
						// The key is the token followed by the fixed suffix, e.g. token "T1" gives
						// "T1unionpay_activationProofUrl", so each card keeps its own URL.
						boolean cardAuthUrlSaveResult = HceConfigDao.saveConfig(
								context,
								tokenPan + "unionpay_activationProofUrl",
								hceActivationResponse.hceActivationResponse.cardActivationUrl);
						if (!cardAuthUrlSaveResult) {
							CardRequests.postError(callback, HCEError.ERROR_DATA, "[激活码申请]---存储数据库失败了！", tokenPan);
						}
						// The record is read again after the status update, so the PaymentCardImpl
						// passed on carries ACTIVATE_CODE_REQUESTED.
						CardRecord record = CardDao.getCardByToken(context, tokenPan);
						// This event is called directly on the current thread, while the
						// ERROR_NONE result below goes through the main-thread handler.
						callback.onPaymentCardEvent(HCEApplicationInterface.PaymentCardEvent.CARD_ACTIVATION_CODE_APPLIED, new PaymentCardImpl(record));
						CardRequests.postError(callback, HCEError.ERROR_NONE, "[激活码申请]---激活码申请成功！", tokenPan);
					}
				} else {
					CardRequests.postError(callback, HCEError.ERROR_CARD_ACTIVATION_CODE_APPLY, "[激活码申请]---激活码申请失败！", tokenPan);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				CardRequests.postError(callback, HCEError.ERROR_DATA, "[激活码申请]---解析json的时候出现了异常！", tokenPan);
			}
		}
	}

}
