/*
 * Implements PBOCData on Android by delegating to the card, LUK and config DAOs, to the global
 * callback interface in HceUrlConfig, and to system services. The constructor copies
 * HceUrlConfig.appContext into a static field that every instance shares. HceUrlConfig must
 * therefore hold a context before the first instance is built, and each later construction
 * overwrites that field. toCardData turns a stored card row into a CardData. The notify methods
 * report LUK events to the app callback and, for a consumed LUK, also upload them to the server.
 */
package com.hb.hce.trade.bean;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.hb.hce.HceUrlConfig;
import com.hb.hce.bean.LUKConsumedRequest;
import com.hb.hce.bean.TLVObject;
import com.hb.hce.bean.TransData;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.db.LukDao;
import com.hb.hce.db.LukRecord;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.hceclient.activation.PaymentTransactionImpl;
import com.hb.hce.http.HttpRequestSender;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.Logger;
import com.hb.hce.util.TlvParser;
import com.hb.hce.util.pbocutil.ScreenState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PBOCDataImpl implements PBOCData {
	private static Context appContext;

	public PBOCDataImpl() {
		appContext = HceUrlConfig.appContext;
	}
	
	/**
	 * Maps a caller's numeric status to the stored enum: 0 gives NORMAL, 1 gives PAUSE and 2 gives
	 * LOCK_FOREVER. Any other value yields null, and updateCardStatus treats null as a rejection.
	 */
	private static final HCEPaymentCard.CardStatus toCardStatus(int status) {
		HCEPaymentCard.CardStatus ret = null;
		
		switch(status) {
			case 0: {
				ret = HCEPaymentCard.CardStatus.NORMAL;
			} break;

			case 1: {
				ret = HCEPaymentCard.CardStatus.PAUSE;
			} break;

			case 2: {
				ret = HCEPaymentCard.CardStatus.LOCK_FOREVER;
			} break;
		}
		
		return ret;
	}
	
	/**
	 * With YikatongPBOCData installed, this answer comes from HceCallbackAdapter, which always
	 * returns false.
	 */
	@Override
	public boolean isServiceReady() {
		return HceUrlConfig.applicationInterface.isReady();
	}
	
	@Override
	public CardRecord getDatabase() {
		return CardDao.getDefaultCard(appContext);
	}
	
	/**
	 * Reports false for every record, whatever it contains.
	 */
	@Override
	public boolean canHandle(TransactionRecord trans) {
		return false;
	}
	
	/**
	 * Hex columns are decoded with HandleData.HexString2Bytes, and text columns are copied as they
	 * are. Pair each CardData field with its source by the assignments below, not by matching
	 * names.
	 */
	@Override
	public CardData toCardData(CardRecord cardRecord) {
		CardData result = new CardData();
		
		result.cardNumberBytes = HandleData.HexString2Bytes(cardRecord.getAid());
		
		result.cardNumber = cardRecord.getPpseFci();
		
		result.atcValue = cardRecord.getPaymentFci();
		result.lukBytes = cardRecord.getTokenPan();
		result.dispersionParam = HandleData.HexString2Bytes(cardRecord.getPanSeqNumber());
		
		result.issuerId = cardRecord.getAppExpiryDate();
		result.issuerName = cardRecord.getAppEffectiveDate();
		result.keyBytes = HandleData.HexString2Bytes(cardRecord.getAip());
		result.keyCheckBytes = HandleData.HexString2Bytes(cardRecord.getTrack2Data());
		
		result.sessionKeyBytes = HandleData.HexString2Bytes(cardRecord.getAppLabel());
		result.bankCode = cardRecord.getAppUsageControl();
		result.bankName = cardRecord.getIssuerCountryCode();
		result.pinBytes = HandleData.HexString2Bytes(cardRecord.getCardProductInfo());
		result.pinKeyBytes = HandleData.HexString2Bytes(cardRecord.getIssuerData());
		result.merchantId = cardRecord.getCardPan();
		result.cardSerial = cardRecord.getNickname();
		
		// Defaults to "01", and only PBOC_CREDIT changes it to "02". A non-null type must be an
		// exact CardType constant name, because Enum.valueOf throws IllegalArgumentException for
		// any other string.
		result.cardTypeCode = "01";
		if(cardRecord.getCardType() != null) {
			HCEPaymentCard.CardType cardType = HCEPaymentCard.CardType.valueOf(cardRecord.getCardType());
			switch(cardType) {
				case PBOC_CREDIT: {
					result.cardTypeCode = "02";
				} break;
				case PBOC_DEBIT: {
					result.cardTypeCode = "01";
				} break;
			}
		}

		result.cardAlias = cardRecord.getAtc();
		// Matches the enum name case-insensitively: "normal" gives 0 and "lock_forever" gives 2.
		// Any other value, including PAUSE or a null status, gives 1.
		if(HCEPaymentCard.CardStatus.NORMAL.toString().equalsIgnoreCase(cardRecord.getStatus())) {
			result.cardStatusCode = 0;
		} else if(HCEPaymentCard.CardStatus.LOCK_FOREVER.toString().equalsIgnoreCase(cardRecord.getStatus())) {
			result.cardStatusCode = 2;
		} else {
			result.cardStatusCode = 1;
		}
		result.trackBytes = HandleData.HexString2Bytes(cardRecord.getAppCurrencyCode());
		result.tlvData = HandleData.HexString2Bytes(cardRecord.getPdol());
		result.counterBytes = HandleData.HexString2Bytes(cardRecord.getAvailableOffSpendingAmount());
		result.signatureBytes = HandleData.HexString2Bytes(cardRecord.getCardTransQuali());
		result.cardBrand = cardRecord.getSeqCounter();
		result.rawCertificate = HandleData.HexString2Bytes(cardRecord.getCvmQuota());
		result.rawAid = HandleData.HexString2Bytes(cardRecord.getCardAddProcess());

		result.cardHolderName = cardRecord.getTag9f19();
		result.defaultCode = cardRecord.getTag9f27();
		
		result.rawAppCode = HandleData.HexString2Bytes(cardRecord.getSecondAppCurrencyCode());
		result.pan2Bytes = HandleData.HexString2Bytes(cardRecord.getCvm8e());

		result.cardHolderData = null;

		// Index the tag/length list by upper-case tag and sum up the lengths
		result.tlvObjects = new HashMap<String, TLVObject>();
		// Example: tags 9f02 (length 6) and 5F2A (length 2) give the keys "9F02" and "5F2A" and a
		// tlvLength of 8. A repeated tag keeps only its last object in the map but adds its length
		// each time. Locale.ENGLISH keeps the upper-casing independent of the device locale.
		// Exceptions are printed and swallowed, so the map and the sum keep whatever was built
		// before the failure.
		try {
			List<TLVObject> lst = TlvParser.parseTagLength(result.tlvData);
			for(int nIndex = 0; nIndex < lst.size(); nIndex++)
			{
				TLVObject tlvObj = lst.get(nIndex);
				result.tlvObjects.put(tlvObj.getTag().toUpperCase(Locale.ENGLISH), lst.get(nIndex));
				result.tlvLength += tlvObj.getLength();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Example: status 3 maps to null, so the error is logged, the database is left untouched and
	 * the method returns false. Otherwise the result is whatever the DAO update reports.
	 */
	@Override
	public boolean updateCardStatus(String tokenPan, int status) {
		boolean ret = false;
		
		HCEPaymentCard.CardStatus dbStatus = toCardStatus(status);
		if(dbStatus == null) {
			Logger.logError("[updateSTATUS]传递参数STATUS状态值不为0、1、2，不能更新数据库状态");
		} else {
			ret = CardDao.updateCardStatus(appContext, tokenPan, dbStatus);
		}
		
		return ret;
	}
	
	@Override
	public boolean updateCardField(String tokenPan, String atcValue) {
		return CardDao.updateCardAtc(appContext, tokenPan, atcValue);
	}
	
	@Override
	public void updateLukReason(int lukId, PBOCData.LukReason reason) {
		LukDao.setLukReasonById(appContext, lukId, reason);
	}

	@Override
	public void updateLukStatus(int lukId, LukStatus status) {
		LukDao.setLukStatusById(appContext, lukId, status);
	}

	/**
	 * Wraps the card and the transaction in a PaymentTransactionImpl and raises it through the app
	 * callback as an ERROR_TRANS_UPDATE error. Any exception is logged rather than rethrown.
	 */
	@Override
	public void notifyLukUpdate(CardRecord card, TransData transData) {
		try {
			PaymentTransactionImpl paymentTrans = new PaymentTransactionImpl(appContext, card, transData);
			HceUrlConfig.applicationInterface.onTransactionError(HCEError.ERROR_TRANS_UPDATE, paymentTrans, "LUK需要更新");
		} catch(Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Builds a one-element upload that marks the given LUK as consumed by a completed payment,
	 * tagged with the library id and the user id from local storage.
	 */
	@Override
	public void notifyLukConsumed(String lukId, CardRecord card, TransData transData) {
		List<LUKConsumedRequest.LUKStateUpload.LUKState> lukStateLst = new ArrayList<LUKConsumedRequest.LUKStateUpload.LUKState>();
		LUKConsumedRequest.LUKStateUpload.LUKState lukState = new LUKConsumedRequest.LUKStateUpload.LUKState();
		lukState.LUK_ID = lukId;
		lukState.reason = LukReason.paymentTransactionDone.toString();
		lukState.status = LukStatus.CONSUMED.toString();
		lukStateLst.add(lukState);
		
		LUKConsumedRequest.LUKStateUpload lukStateUpload = new LUKConsumedRequest.LUKStateUpload();
		lukStateUpload.lukStates = lukStateLst;
		lukStateUpload.hceLibId = HceConfigDao.getHceLibId(appContext);
		lukStateUpload.userId = DeviceInfo2.getUserId(appContext);

		LUKConsumedRequest reqConsumer = new LUKConsumedRequest();
		reqConsumer.lukStateUpload = lukStateUpload;

		// The app callback runs before the upload, and its failure is only logged, so the consumed
		// notice is still posted.
		try {
			PaymentTransactionImpl paymentTrans = new PaymentTransactionImpl(appContext, card, transData);
			HceUrlConfig.applicationInterface.onPaymentTransactionEvent(HCEApplicationInterface.PaymentTransactionEvent.TRANSACTION_COMPLETED_SUCCESS, paymentTrans);
		} catch(Exception e) {
			Logger.logError(e);
		}

		Logger.logError("[updateLukUsedNofity] LUK消耗通知");
		
		// Posted to the card's own LUK URL, so a different card may use a different endpoint. The
		// handler only logs the response.
		HttpRequestSender.postConsumed(appContext, card.getLukUrl(), reqConsumer, new LukConsumedResponseHandler(this));
	}
	
	@Override
	public HCEClient.HCEPaymentMode getPaymentMode() {
		return HceConfigDao.getPaymentMode(appContext);
	}

	/**
	 * Returns whatever LukDao.hasLukWithAtc reports for this token PAN and ATC. Both arguments are
	 * passed through unchanged.
	 */
	@Override
	public boolean clearLukData(String tokenPan, String atc) {
		return LukDao.hasLukWithAtc(appContext, tokenPan, atc);
	}

	/**
	 * Expects getValidLuk to return a record. The id is converted through its string form with
	 * Integer.parseInt, which throws NumberFormatException beyond int range. The dispersion
	 * parameter bytes are decoded with the platform default charset.
	 */
	@Override
	public LukModel loadLukModel(String cardNumber, String tokenPan) {
		LukRecord lukRecord = LukDao.getValidLuk(appContext, cardNumber, tokenPan);
		LukModel getLUKModel = new LukModel();
		getLUKModel.lukId = Integer.parseInt(String.valueOf(lukRecord.getId()));;
		getLUKModel.atc = lukRecord.getAtc();
		getLUKModel.expiryDate = lukRecord.getExpiryDate();
		getLUKModel.cardNumber = cardNumber;
		getLUKModel.luk = lukRecord.getSessionKey();
		getLUKModel.lukDispersionParam = new String(lukRecord.getLukDispersionParam());
		getLUKModel.appId = lukRecord.getLukId();
		
		return getLUKModel;
	}

	/**
	 * A screen that is off gives SCREEN_OFF. A screen that is on with the keyguard restricting
	 * input gives SCREEN_ON, and one that is on without that restriction gives USER_PRESENT.
	 */
	@Override
	public ScreenState getScreenState() {
		ScreenState ret = ScreenState.SCREEN_OFF;
		
		PowerManager powerManager = (PowerManager)appContext.getSystemService(Context.POWER_SERVICE);
		if(powerManager.isScreenOn()) {
			KeyguardManager km = (KeyguardManager)HceUrlConfig.appContext.getSystemService(Context.KEYGUARD_SERVICE);
			if(!km.inKeyguardRestrictedInputMode()) {
				ret = ScreenState.USER_PRESENT;
			} else {
				ret = ScreenState.SCREEN_ON;
			}
		}
		
		return ret;
	}

	/**
	 * Returns an empty string when there is no Wi-Fi service or no connection info.
	 */
	@Override
	public String getMacAddress() {
		WifiManager wifi = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (wifi == null)? null : wifi.getConnectionInfo();
		
		return (info != null)? info.getMacAddress() : "";
	}
}
