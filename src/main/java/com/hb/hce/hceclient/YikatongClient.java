/*
 * Static entry points that turn server responses and status pushes into local card storage through
 * the DAO classes, and that prepare the app's HCE setup. Card listing, status updates, LUK
 * downloads and personalization each look up or parse data, check it, and write through CardDao,
 * LukDao or HceConfigDao, reporting the outcome as a boolean instead of throwing. setContext and
 * setYikatongInterface store values in static fields, so both are process-wide shared state.
 * setDefaultHCEAPP needs an Activity because it may launch the system dialog for choosing the
 * default payment service.
 */
package com.hb.hce.hceclient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hb.hce.HceUrlConfig;
import com.hb.hce.bean.HCECardApplyResponse;
import com.hb.hce.bean.HCECardParamResponse;
import com.hb.hce.bean.LUKResponse;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.DBManager;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.db.LukDao;
import com.hb.hce.hceclient.activation.PaymentCardImpl;
import com.hb.hce.service.PBOCService;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class YikatongClient {
	/**
	 * Process-wide callback slot; setYikatongInterface overwrites any earlier value and nothing
	 * here clears it.
	 */
	public static YikatongInterface mYikatongInterface;

	/**
	 * dao: get all cloud cards
	 * @param context
	 * @return
	 */
	public final static  List<HCEPaymentCard> getPaymentCards(Context context){
		List<CardRecord> cardRecords = CardDao.getAllCards(context);
		List<HCEPaymentCard> paymentCards = new ArrayList<HCEPaymentCard>();
		// Each stored record becomes one PaymentCardImpl, in the order the DAO returns them.
		for(CardRecord cardRecord : cardRecords){
			paymentCards.add(new PaymentCardImpl(cardRecord));
		}
		return paymentCards;
	}


	/**
	 * cloud card status update
	 * @param context
	 * @param token_pan
	 * @param status
	 * @param validDate
	 * @return
	 */
	public final static boolean  hceCardStatusUpdate(Context context,String token_pan,int status,String validDate) {
		Logger.logInfo(MessageFormat.format("[hceCardStatusUpdate] context={0},tokenPan={1},status={2},validDate={3}", context, token_pan, status,validDate));
		CardRecord cardRecord = CardDao.getCardByToken(context,token_pan);
		// An unknown token returns false before any status mapping, so no record is created or
		// changed.
		if(null==cardRecord){
			Logger.logError("[hceCardStatusUpdate] 不存在这张卡片，直接返回false");
			return false;

		}
		boolean result=false;
		// Status codes map as follows: 0 marks the card NORMAL, 1, 3 and 5 delete all its data, 2
		// and 4 mark it PAUSE, and any other value changes nothing and returns false. For example
		// status 4 sets PAUSE and returns the DAO's result.
		switch(status) {
		// 正常
		case 0:
			result=CardDao.updateCardStatus(context, token_pan, HCEPaymentCard.CardStatus.NORMAL);
			Logger.logInfo("[hceCardStatusUpdate] 设置卡片为正常状态结果："+result);
			break;
			// 删除卡片相关数据
		case 1:
		case 3:
		case 5:
			// The DAO takes an array of tokens; here it holds just this one.
			result=CardDao.deleteAllCardData(context, new String[]{token_pan});
			Logger.logInfo("[hceCardStatusUpdate] 删除卡片相关数据结果："+result);

			break;
			// 暂停状态
		case 2:
		case 4:
			result=CardDao.updateCardStatus(context, token_pan, HCEPaymentCard.CardStatus.PAUSE);
			Logger.logInfo("[hceCardStatusUpdate] 设置卡片为暂停状态结果："+result);
			break;
		default:
			break;
		}

		return result;
	}
	
	
	
	
	public final static boolean hceLukDownload(Context context,String lukResponse) {
		LUKResponse responseData =null;
		boolean flag=false;
		try {
			
				 // A parse exception is caught and becomes false; Gson returns null for empty
				 // input, which the null check below catches.
				 responseData=	new Gson().fromJson(lukResponse,LUKResponse.class);
				
					
			
		}catch (Exception e) {
			Logger.logError("[handleLukResponse]解析json异常",e);
			return flag;
		}
		if(null==responseData){
			Logger.logError("[handleLukResponse]解析json异常");
			return flag;
		}
		// Only respCode 100 counts as success; any other code stops before validation or storage.
		if(100!=responseData.respCode){
			Logger.logInfo("[handleLukResponse]LUK下载返回状态码错误");
			return flag;
		}
		//验证luk数据
		if(!responseData.validateData()){
			Logger.logInfo("[handleLukResponse]LUK下载返回存在空值");
			return flag;
		}
		//保存数据
		flag=LukDao.insertLukByLukResponse(context, responseData);
		if(flag){
			Logger.logInfo("[handleLukResponse]LUK下载返回数据库操作成功");
		}else{
			Logger.logInfo("[handleLukResponse]LUK下载返回数据库操作失败");
		}
		return flag;
	}
	
	
	
	
	
	/**
	 * saves the card apply response, the card parameters and the mobile key config in one transaction
	 * 
	 * @param cardApplicationResponse
	 * @param paramResponse
	 * @return
	 */
	public final static boolean hcePersonalization(Context context,String cardApplicationResponse,String paramResponse) {
		DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
		// Opened here and closed in finally, so every exit path releases the helper.
		SQLiteDatabase database=openCloseHelper.openDB(context);
		
		try {
			
			
		// Every early return below skips setTransactionSuccessful, so endTransaction in finally
		// rolls the transaction back instead of committing it.
		database.beginTransaction();
		
		//保存卡申请信息
		HCECardApplyResponse responseData = null;
		if(TextUtils.isEmpty(cardApplicationResponse)){
			Logger.logError("[云卡申请]云卡申请返回数据为空");
			return false;
		}
		
		//云卡申请
		boolean	flag=false;
		try {
			
				 // A null result and a parse exception both end as false.
				 responseData=	new Gson().fromJson(cardApplicationResponse,HCECardApplyResponse.class);
				if(null==responseData){
					Logger.logError("[云卡申请]解析json异常");
					return flag;
				}
				
					
			
		}catch (Exception e) {
			Logger.logError("[云卡申请]解析json异常",e);
			return flag;
		}
		
		
		if(100!=responseData.respCode){
			Logger.logError("[云卡申请]云卡申请返回数据状态码错误，respCode="+responseData.respCode+"，respReason="+responseData.respReason);
			return flag;
		}
		//验证cardApplicationResponse 数据
		if(!responseData.validateData()){
			Logger.logError("[云卡申请]云卡申请返回数据存在空值");

			return flag;
		}
		//保存数据
		flag=CardDao.saveApplyResponse(context, responseData.hceCardResponse, HCEPaymentCard.CardType.PBOC_DEBIT.toString());
		if(!flag){
			Logger.logError("[云卡申请]云卡申请数据库存储数据失败");
			return flag;
		}
		Logger.logError("[云卡申请]云卡申请成功");
     //保存参数下载包

		HCECardParamResponse cardParamResponse = null;
		// Reset so that a failure in the parameter step returns false even though the apply step
		// succeeded.
		flag=false;
		try {
			
			// paramResponse gets no emptiness check up front; Gson yields null for null or empty
			// input, which the null check catches.
			cardParamResponse=	new Gson().fromJson(paramResponse,HCECardParamResponse.class);
		
					
			
		}catch (Exception e) {
			Logger.logError("[handleHceCardParamResponse]解析json异常",e);
			return flag;
		}
		if(null==cardParamResponse){
			Logger.logError("[handleHceCardParamResponse]解析json异常");
			return flag;
		}
		if(100!=cardParamResponse.respCode){
		
			Logger.logInfo("[handleHceCardParamResponse]请求云卡参数下载返回状态码错误");
			return flag;
		}
		//验证参数数据
		if(!cardParamResponse.validateData()){
			Logger.logInfo("[handleHceCardParamResponse]请求云卡参数下载返回存在空值");
			return flag;
		}
		//保存数据
		flag=CardDao.saveParamResponse(context, cardParamResponse);
		if(flag){
			Logger.logInfo("[handleHceCardParamResponse]云卡参数下载数据库操作成功");
		}else{
			Logger.logInfo("[handleHceCardParamResponse]云卡参数下载数据库操作失败");
			return flag;
		}
		// The literal's bytes in the platform default charset are hex-encoded and saved under
		// unionpay_mobileKeyConf; only a successful save marks the transaction successful.
		String mobileKeyJson="HCEHCEHCEHCEHCEH";
		String mobileKeyStr=HandleData.bytesToHexString1(mobileKeyJson.getBytes());
		if(!HceConfigDao.saveConfig(context, "unionpay_mobileKeyConf", mobileKeyStr)){
			return false;
		}else {
			
			database.setTransactionSuccessful();
		}
		}finally{
			
			database.endTransaction();
			openCloseHelper.closeDB();
		}
	
		// Reached only after setTransactionSuccessful, since every failure path already returned
		// from inside try.
		return true;
	
	}



	/**
	 * set AppContext
	 * @param context
	 */
	public final static void setContext(Context context) {
		// Stores the application context rather than the caller's, so the static field does not
		// hold on to an Activity.
		HceUrlConfig.appContext = context.getApplicationContext();

	}

	/*
	 * ask the user to make this app's HCE service the default payment service
	 * if it is not already
	 */
	@TargetApi(19)
	public final static void setDefaultHCEAPP(Activity tActivity) {
		try {
			// Without an NFC adapter there is no card emulation, so it returns silently.
			if (NfcAdapter.getDefaultAdapter(tActivity) == null) {
				return;
			} else {
				CardEmulation cardEmul = CardEmulation
						.getInstance(NfcAdapter.getDefaultAdapter(tActivity));
				// Names PBOCService as the component whose default payment status is checked and
				// requested.
				ComponentName cn = new ComponentName(tActivity, PBOCService.class.getCanonicalName());
				boolean isDefault = cardEmul.isDefaultServiceForCategory(cn, CardEmulation.CATEGORY_PAYMENT);
				if (!isDefault) {
					// The system dialog starts only when another service is the default; request
					// code 0 comes back in the Activity's onActivityResult.
					Intent intent = new Intent(CardEmulation.ACTION_CHANGE_DEFAULT);
					intent.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT);
					intent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, cn);
					tActivity.startActivityForResult(intent, 0);
				} 
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed, so the caller gets no result or error.
			e.printStackTrace();

		}
	}

	/**
	 * 通过cardToken来设置默认交易卡
	 * @param context
	 * @param cardToken
	 * @return
	 */
	public final static boolean setDefaultPaymentCard(Context context,String cardToken) {

		return CardDao.removeCardByToken(context, cardToken);
	}
	/**
	 * give HCEApp a yikatong interface
	 */
	public final static void setYikatongInterface(YikatongInterface tYikatongInterface) {

		mYikatongInterface = tYikatongInterface;
	}

}
