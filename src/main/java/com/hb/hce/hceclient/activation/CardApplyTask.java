/*
 * Applies for a cloud card in one blocking pass, run on a new thread by CardRequests.applyCard. It
 * checks the inputs and that the library is initialized. It then builds an HCECardApplyRequest
 * from device identity and the caller's HCEApplyCardInformation and posts it as JSON to the stored
 * URL. Finally it parses, checks and saves the reply. After each early check that fails, it posts
 * one error through CardRequests.postError and returns. Success fires CARD_ADDED with the saved
 * record, then ERROR_NONE with the new token PAN.
 */
package com.hb.hce.hceclient.activation;

import static com.hb.hce.util.Logger.logError;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hb.http.HttpResult;
import com.hb.hce.bean.HCECardApplyRequest;
import com.hb.hce.bean.HCECardApplyResponse;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.http.HttpRequestSender;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEApplyCardInformation;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.util.DeviceInfo2;

class CardApplyTask implements Runnable {

	private final Context context;
	private final HCEApplyCardInformation information;
	private final HCEApplicationInterface callback;

	CardApplyTask(Context context, HCEApplyCardInformation information, HCEApplicationInterface callback) {
		this.context = context;
		this.information = information;
		this.callback = callback;
	}

	@Override
	public void run() {
		// With any argument null the task only logs and returns, because there may be no listener
		// to tell.
		if (context == null || information == null || callback == null) {
			logError("[云卡申请]mContext、info或者listener为空！");
			return;
		}

		// 首先判断安全库有没有进行初始化，如果没初始化不能进行任何操作
		if (!HCEClientImpl.getInstance(context).isInitialized()) {
			CardRequests.postError(callback, HCEError.ERROR_NOT_INITIALIZED, "[云卡申请]安全库没有初始化，不能进行后续操作！", null);
			return;
		}

		// 1.判断传递的参数是否存在问题
		if (TextUtils.isEmpty(information.address)) {
			logError("[云卡申请]银行卡号不能为空！");
			CardRequests.postError(callback, HCEError.ERROR_DATA, "[云卡申请]银行卡号不能为空！", null);
			return;
		}
		if (information.cardType == null) {
			logError("[云卡申请]申请卡片类型不能为空！");
			CardRequests.postError(callback, HCEError.ERROR_DATA, "[云卡申请]申请卡片类型不能为空！", null);
			return;
		}

		// 2.将传递过来的信息封装成便于HTTP传递的信息
		HCECardApplyRequest.HCECardApplyObj applyObj = new HCECardApplyRequest.HCECardApplyObj();
		applyObj.userId = DeviceInfo2.getUserId(context);
		applyObj.hceLibId = HceConfigDao.getHceLibId(context);
		applyObj.deviceFgp = DeviceInfo2.getDeviceHash(context);

		applyObj.requestInfo = new HCECardApplyRequest.HCECardApplyObj.RequestInfo();
		applyObj.requestInfo.cardPan = information.address;
		// verificationNumber depends on the card type: PBOC_DEBIT sends applicationReference,
		// PBOC_CREDIT sends cardProductCode. Any other type is rejected before a request is made.
		if (HCEPaymentCard.CardType.PBOC_DEBIT.equals(information.cardType)) {
			applyObj.requestInfo.verificationNumber = information.applicationReference;
		} else if (HCEPaymentCard.CardType.PBOC_CREDIT.equals(information.cardType)) {
			applyObj.requestInfo.verificationNumber = information.cardProductCode;
		} else {
			logError("[云卡申请]现在云卡申请只支持PBOC借记卡和贷记卡，其他类型卡片暂时不能申请");
			CardRequests.postError(callback, HCEError.ERROR_DATA, "[云卡申请]现在云卡申请只支持PBOC借记卡和贷记卡，其他类型卡片暂时不能申请", null);
			return;
		}
		applyObj.requestInfo.cardHolderName = information.cardHolderIdNumber;
		// An empty value skips the check and leaves expiryDate unset.
		if (!TextUtils.isEmpty(information.mobileNumber)) {
			// The pattern checks the format only: exactly eight digits. "20251231" and "99999999"
			// both pass, while "2025-12-31" fails.
			if (!information.mobileNumber.matches("[0-9]{4}[0-9]{2}[0-9]{2}")) {
				logError("[云卡申请]过期时间格式错误（YYYYMMDD）");
				CardRequests.postError(callback, HCEError.ERROR_DATA, "[云卡申请]过期时间格式错误（YYYYMMDD）", null);
				return;
			}
			applyObj.requestInfo.expiryDate = information.mobileNumber;
		}
		applyObj.requestInfo.cardHolderID = information.applicantName;
		// cardHolderIDType is sent only when a type is given, as the enum's string form.
		if (information.cardHolderIdType != null) {
			applyObj.requestInfo.cardHolderIDType = information.cardHolderIdType.toString();
		}
		applyObj.requestInfo.mailBox = information.email;
		applyObj.requestInfo.phoneNo = information.deliveryAddress;

		HCECardApplyRequest applyRequest = new HCECardApplyRequest();
		applyRequest.hceCardRequest = applyObj;
		// 3.发起HTTP请求
		// 3.1检验URL地址是否为空
		final String configKey = "unionpay_cardRequestUrl";
		String applyUrl = HceConfigDao.getConfigValue(context, configKey);
		if (TextUtils.isEmpty(applyUrl)) {
			logError("[云卡申请]云卡申请url为空");
			CardRequests.postError(callback, HCEError.ERROR_DATA, "[云卡申请]云卡申请url为空", null);
			return;
		}

		String json = new Gson().toJson(applyRequest);

		// The reply is read on this thread, so everything below runs only after the server answers
		// or the request fails.
		HttpResult result = HttpRequestSender.postSync(applyUrl, json);
		if (!result.isSuccess()) {
			logError("[云卡申请]云卡申请网络请求失败");
			CardRequests.postError(callback, HCEError.ERROR_DATA, "[云卡申请]云卡申请网络请求失败", null);
			return;
		}

		// The body is decoded as UTF-8 before parsing.
		String json2 = result.getBody("utf-8");
		if (TextUtils.isEmpty(json2)) {
			logError("[云卡申请]云卡申请返回数据为空");
			CardRequests.postError(callback, HCEError.ERROR_DATA, "[云卡申请]云卡申请返回数据为空", null);
			return;
		}

		HCECardApplyResponse applyResponse;
		try {
			// Any exception from parsing is caught here, not only syntax errors.
			applyResponse = new Gson().fromJson(json2, HCECardApplyResponse.class);
		} catch (Exception e) {
			logError("[云卡申请]解析json异常", e);

			CardRequests.postError(callback, HCEError.ERROR_DATA, "[云卡申请]解析json异常", null);
			return;
		}
		// Gson can still return null without throwing, for instance on a body of only whitespace.
		if (applyResponse == null) {
			logError("[云卡申请]解析json异常");
			CardRequests.postError(callback, HCEError.ERROR_DATA, "[云卡申请]解析json异常", null);
			return;
		}

		// Non-100 codes are logged with respReason, but only the code reaches the listener's
		// message.
		if (applyResponse.respCode != 100) {
			logError("[云卡申请]云卡申请返回数据状态码错误，respCode=" + applyResponse.respCode + "，respReason=" + applyResponse.respReason);
			CardRequests.postError(callback, HCEError.ERROR_DATA, "[云卡申请]云卡申请返回数据状态码错误：" + applyResponse.respCode, null);
			return;
		}

		if (!applyResponse.validateData()) {
			logError("[云卡申请]云卡申请返回数据存在空值");
			CardRequests.postError(callback, HCEError.ERROR_DATA, "[云卡申请]云卡申请返回数据存在空值", null);
			return;
		}

		// The response is stored along with the card type's string form. A failed save reports
		// ERROR_CARD_APPLY rather than ERROR_DATA.
		if (!CardDao.saveApplyResponse(context, applyResponse.hceCardResponse, information.cardType.toString())) {
			logError("[云卡申请]云卡申请数据库存储数据失败");
			CardRequests.postError(callback, HCEError.ERROR_CARD_APPLY, "[云卡申请]云卡申请数据库存储数据失败", null);
			return;
		}
		logError("[云卡申请]云卡申请成功");

		// 成功回调云卡详细信息
		CardRecord record = CardDao.getCardByToken(context, applyResponse.hceCardResponse.tokenPan);
		callback.onPaymentCardEvent(HCEApplicationInterface.PaymentCardEvent.CARD_ADDED, new PaymentCardImpl(record));

		CardRequests.postError(callback, HCEError.ERROR_NONE, "[云卡申请]云卡申请成功", applyResponse.hceCardResponse.tokenPan);
	}

}
