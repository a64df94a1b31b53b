/*
 * Singleton implementation of the HCE client that forwards each call to a static helper. Network
 * operations go to CardRequests, TradeLogClient and ClientInitializer, and card and configuration
 * queries read CardDao and HceConfigDao with the application context. Construction sets the
 * HttpRequestSender HTTPS configuration and the ApiUrls base URL, and stores the context in
 * HceUrlConfig. getInstance then stores the instance there too, and setApplicationInterface stores
 * the application interface there later. Cards returned to callers are new PaymentCardImpl
 * wrappers around stored CardRecord rows.
 */
package com.hb.hce.hceclient.activation;

import android.content.Context;
import android.text.TextUtils;

import com.hb.hce.HceUrlConfig;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEApplyCardInformation;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.http.ApiUrls;
import com.hb.hce.http.HttpRequestSender;

import java.util.ArrayList;
import java.util.List;

public final class HCEClientImpl implements HCEClient {

	private Context context;
	private static HCEClientImpl instance;
	private PaymentCardImpl cardManager;
	/**
	 * Passed to CardRequests on each card call as it is; it stays null until
	 * setApplicationInterface is called.
	 */
	public HCEApplicationInterface applicationInterface;

	private HCEClientImpl(Context context) {
		// Keeps the application context rather than the one passed in, so the singleton holds no
		// reference to a shorter-lived component.
		this.context = context.getApplicationContext();
		HceUrlConfig.appContext = this.context;
		ApiUrls.setBaseUrl(HceUrlConfig.getServerUrl());
		this.cardManager = new PaymentCardImpl();
		HttpRequestSender.initHttpsConfig(this.context);
	}

	/**
	 * Synchronized so concurrent first calls build a single instance; once it exists, the context
	 * passed to later calls is ignored.
	 */
	public static final synchronized HCEClientImpl getInstance(Context context) {
		if (instance == null) {
			instance = new HCEClientImpl(context);
			// Also stored in HceUrlConfig so the instance can be read from there without a
			// context.
			HceUrlConfig.hceClient = instance;
		}
		return instance;
	}

	@Override
	public void activateCard(final String cardToken, final String submitData) {
		CardRequests.requestCardDetails(context, cardToken, submitData, applicationInterface);
	}

	@Override
	public void applyActivationCode(final String cardNumber) {
		CardRequests.requestActivationCode(context, cardNumber, applicationInterface);
	}

	@Override
	public void applyCard(HCEApplyCardInformation information) {
		CardRequests.applyCard(context, information, applicationInterface);
	}

	@Override
	public void close() {
	}

	@Override
	public String getClientId() {
		return HceConfigDao.getHceLibId(context);
	}

	@Override
	public HCEPaymentCard getDefaultPaymentCard() {
		// Returns null when no default card is stored, instead of wrapping a missing record.
		CardRecord cardRecord = CardDao.getDefaultCard(context);
		if (cardRecord == null) {
			return null;
		}
		return new PaymentCardImpl(cardRecord);
	}

	@Override
	public HCEPaymentMode getHCEPaymentMode() {
		return HceConfigDao.getPaymentMode(context);
	}

	@Override
	public List<HCEPaymentCard> getPaymentCards() {
		List<CardRecord> cardList = CardDao.getAllCards(context);
		List<HCEPaymentCard> resultList = new ArrayList<>();
		// Builds one new wrapper per stored record, so repeated calls return distinct objects over
		// the same data.
		for (CardRecord cardRecord : cardList) {
			resultList.add(new PaymentCardImpl(cardRecord));
		}
		return resultList;
	}

	@Override
	public void getPaymentTradeLog(String cardToken, String startDate, String endDate, TradeLogCallback callback) {
		TradeLogClient.sendTradeLogRequest(context, cardToken, startDate, endDate, callback);
	}

	@Override
	public String getRegisterUserId() {
		return HceConfigDao.getUserId(context);
	}

	@Override
	public ClientState getState() {
		return null;
	}

	@Override
	public HCEPaymentCard getTempPaymentCard() {
		// The token comes from CardDao's own state, set through setTempPaymentCard, and is then
		// looked up in storage with the context.
		String token = CardDao.getDefaultCardToken();
		CardRecord card = CardDao.getCardByToken(context, token);
		return new PaymentCardImpl(card);
	}

	@Override
	public void initialize(String appId, InitializeCallback callback) {
		ClientInitializer.initialize(context, appId, callback);
	}

	@Override
	public boolean isInitialized() {
		// The client counts as initialized only when both the cloud push id and the HCE library id
		// are stored and non-empty; if either is missing, it is not initialized.
		String cloudPushId = HceConfigDao.getCloudPushId(context);
		String hceLibId = HceConfigDao.getHceLibId(context);
		return !TextUtils.isEmpty(cloudPushId) && !TextUtils.isEmpty(hceLibId);
	}

	@Override
	public void revokeCard(String paymentCardId, RevokeCallback callback) {
		// Revocation starts with a card-info fetch, and the callback is passed on to CardRequests
		// as it is.
		CardRequests.fetchCardInfo(context, paymentCardId, callback);
	}

	@Override
	public void setApplicationInterface(HCEApplicationInterface applicationInterface) {
		this.applicationInterface = applicationInterface;
		// Also stored in HceUrlConfig so code outside this class reads the same interface.
		HceUrlConfig.applicationInterface = applicationInterface;
	}

	@Override
	public boolean setDefaultPaymentCard(HCEPaymentCard paymentCard) {
		return CardDao.removeCardByToken(context, paymentCard.getCardNumber());
	}

	@Override
	public boolean setDefaultPaymentCard(String cardToken) {
		return CardDao.removeCardByToken(context, cardToken);
	}

	@Override
	public boolean setHCEPaymentMode(HCEPaymentMode HCEPaymentMode) {
		return HceConfigDao.savePaymentMode(context, HCEPaymentMode);
	}

	@Override
	public void setTempPaymentCard(String cardToken) {
		CardDao.setDefaultCardToken(cardToken);
	}

	@Override
	public HCEError start() {
		return null;
	}

}
