/*
 * Turns server JSON replies about the cloud card lifecycle (card parameter download, LUK download
 * and deletion, risk parameter update, card pause, resume and deletion, library reset and check,
 * account or expiry update) into local database changes, then reports the outcome back to the
 * server. Each handler runs the same chain: parse with Gson, require respCode 100, check the
 * payload (usually with validateData), write through a DAO, then call handleActivationProof with
 * the DAO result as the proof flag. A reply that fails parsing, has another code or fails the
 * check ends the handler early, so the server gets no proof for it. When the proof POST fails, the
 * request is saved through ProcessRecordDao, tagged with a NotifyType name.
 */
package com.hb.hce.hceclient.activation;

import android.content.Context;

import com.google.gson.Gson;
import com.hb.hce.bean.ActivationProofRequest;
import com.hb.hce.bean.HCECardParamResponse;
import com.hb.hce.bean.HCECardPauseResponse;
import com.hb.hce.bean.HCECardResumeResponse;
import com.hb.hce.bean.HCECardUpdateResponse;
import com.hb.hce.bean.HCERiskParamsUpdResponse;
import com.hb.hce.bean.HceCardDeleteResponse;
import com.hb.hce.bean.HceCheckResponse;
import com.hb.hce.bean.HceResetResponse;
import com.hb.hce.bean.LUKDeleteResponse;
import com.hb.hce.bean.LUKResponse;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.LukDao;
import com.hb.hce.db.ProcessRecordDao;
import com.hb.hce.db.RiskParamDao;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.http.HttpRequestSender;
import com.hb.hce.util.Logger;

import java.util.Date;

/**
 * Every member is static and the class keeps no fields; each handler builds its own Gson instance,
 * so handlers share nothing but the database.
 */
public class ResponseHandler {
	/**
	 * 处理Push消息，避免阻塞主线程，需另开线程
	 * @param context	上下文
	 * @param json	json通信数据
	 */
	public static final void runInBackground(final Context context, String json){
		// The JSON goes to a new PushMessageHandler that is started right away, so this call
		// returns without waiting for the push to be processed.
		new PushMessageHandler(context, json).start();
	}
	
	
	/**
	 * 发起激活通知
	 * @param context	上下文
	 * @param url	激活通知地址
	 * @param tokenPan	卡号
	 * @param isOK	是否入库成功
	 * @param reqType	业务类型
	 */
	private static final void handleActivationProof(Context context, String url, String tokenPan, boolean isOK, NotifyType reqType){
		//发送激活通知
		ActivationProofRequest req = new ActivationProofRequest();
		// The nested ActivationProof object has to exist before its flag is set, or the next line
		// would dereference null.
		req.activationProof = new ActivationProofRequest.ActivationProof();
		req.activationProof.unionpayCardActivationProof = isOK;
		// The same serialized body is sent and, on failure, stored in the process record, so the
		// saved record holds exactly the payload that was attempted.
		String json = new Gson().toJson(req);
		// postSync blocks until the request completes, so each calling handler returns only after
		// the proof has been delivered or recorded.
		if(HttpRequestSender.postSync(url, json).isSuccess()){
			Logger.logInfo("[handleActivationProof]处理完成通知成功");
		}else{
			Logger.logInfo("[handleActivationProof]处理完成通知失败");
			// 通知失败时保存记录
			ProcessRecordDao.insertProcessRecord(context, url, tokenPan, reqType.toString(), json, new Date(), 0);
		}
	}
	
	/**
	 * 激活通知的业务类型，通知失败时随记录保存
	 */
	private static enum NotifyType{
		/**
		 * The toString name of each constant is what gets stored with a failed notification, so
		 * renaming a constant changes the saved type value.
		 */
		HCE_CARD_PARAM_DOWNLOAD, 	//云卡参数下载
		LUK_UPDATE,		//LUK下载
		LUK_DELETE,     //LUK删除的响应
		RISK_PARAM_UPDATE, 	//风控参数更新
		HCE_CARD_PAUSE,		//云卡服务暂停
		HCE_CARD_RESUME,		//云卡服务恢复
		HCE_CARD_DELETE,	//云卡删除
		HCE_LIB_RESET,		//云库重置
		HCE_LIB_CHECK,		//安全库检查
		HCE_CARD_UPDATE;	//主账号或有效期更新
	}
	
	/*
	 * ==========================Http响应处理==============
	 */
	/**
	 * 用于处理HCE卡片参数下载的http结果
	 * 
	 * @param cardResp
	 */
	static final void handleCardParamResponse(Context context, String cardResp) {
		// 1、解析json数据
		HCECardParamResponse resp = null;
		try {
			// Gson throws on malformed JSON and yields null for empty input, which is why both the
			// catch and the null check below are needed.
			resp = new Gson().fromJson(cardResp, HCECardParamResponse.class);
		} catch (Exception e) {
			Logger.logError("[handleHceCardParamResponse]解析json异常", e);
			return;
		}
		if (resp == null) {
			Logger.logError("[handleHceCardParamResponse]解析json异常");
			return;
		}

		// 2、判断状态码是否成功
		int respCode = resp.respCode;
		// 100 is the only code treated as success; any other value ends the handler with a log
		// entry only.
		if (respCode != 100) {
			Logger.logInfo("[handleHceCardParamResponse]请求云卡参数下载返回状态码错误");
			return;
		}

		// 3、判断关键数据是否存在
		boolean isDataVaild = resp.validateData();
		// A failed data check returns before any database write or notification.
		if (!isDataVaild) {
			Logger.logInfo("[handleHceCardParamResponse]请求云卡参数下载返回存在空值");
			return;
		}

		// 4、将数据库返回情况转化成激活通知
		boolean suc = CardDao.saveParamResponse(context, resp);
		if(suc){
			Logger.logInfo("[handleHceCardParamResponse]云卡参数下载数据库操作成功");
		}else{
			Logger.logInfo("[handleHceCardParamResponse]云卡参数下载数据库操作失败");
		}
		// The proof is sent whether or not the save worked; suc becomes
		// unionpayCardActivationProof, so a failed save is reported as false rather than left
		// unreported.
		handleActivationProof(context, resp.unionpayCardProfile.activationProofURL, resp.unionpayCardProfile.tokenPan, suc, NotifyType.HCE_CARD_PARAM_DOWNLOAD);
	}

	/**
	 * 处理LUK下载返回
	 * 
	 * @param context
	 * @param lukResp
	 */
	static final void handleLukResponse(Context context, String lukResp) {
		// 解析
		LUKResponse resp = null;
		try {
			resp = new Gson().fromJson(lukResp, LUKResponse.class);
		} catch (Exception e) {
			Logger.logError("[handleLukResponse]解析json异常", e);
			return;
		}
		if (resp == null) {
			Logger.logError("[handleLukResponse]解析json异常");
			return;
		}
		// 判断状态码
		if (resp.respCode != 100) {
			Logger.logInfo("[handleLukResponse]LUK下载返回状态码错误");
			return;
		}
		// 判断关键信息是否为空值
		boolean isDataVaild = resp.validateData();
		if (!isDataVaild) {
			Logger.logInfo("[handleLukResponse]LUK下载返回存在空值");
			return;
		}
		// 入库,并生成激活通知
		boolean suc = LukDao.insertLukByLukResponse(context, resp);
		if(suc){
			Logger.logInfo("[handleLukResponse]LUK下载返回数据库操作成功");
		}else{
			Logger.logInfo("[handleLukResponse]LUK下载返回数据库操作失败");
		}
		//发起激活通知
		handleActivationProof(context, resp.unionpayCardLimitedUseKeys.activationProofURL, resp.unionpayCardLimitedUseKeys.tokenPan, suc, NotifyType.LUK_UPDATE);
	}
	
	/**
	 * 处理luk删除 的响应结果
	 * @param context
	 * @param lukDelResp 需删除luk对应的json
	 */
	static final void handleLukDeleteResponse(Context context,String lukDelResp){
		LUKDeleteResponse deleteResponse = null;
		try {
			deleteResponse = new Gson().fromJson(lukDelResp, LUKDeleteResponse.class);
		} catch (Exception e) {
			Logger.logError("[handleLukDeleteResponse error]gson parse error",e);
			return;
		}
		if(deleteResponse == null){
			Logger.logError("[handleLukDeleteResponse error]gson parse error");
			return;
		}
		if(deleteResponse.respCode != 100){
			Logger.logError("[handleLukDeleteResponse error]返回码错误,reason:" + deleteResponse.respReason);
			return;
		}
		
		// This handler uses explicit null checks on the wipe object and its ID list instead of
		// validateData before it touches the database.
		if(deleteResponse.unionpayCardRemoteWipeLUKs == null || deleteResponse.unionpayCardRemoteWipeLUKs.LUK_IDs == null){
			Logger.logError("[handleLukDeleteResponse error]gson解析对象为空");
			return;
		}
		boolean isSuccess = LukDao.deleteLukByLukIds(context, deleteResponse.unionpayCardRemoteWipeLUKs.LUK_IDs);
		Logger.logInfo("[handleLukDeleteResponse]操作数据库删除LUK结果："+isSuccess);
		// 发送激活通知
		handleActivationProof(context, deleteResponse.unionpayCardRemoteWipeLUKs.activationProofURL,null, isSuccess, NotifyType.LUK_DELETE);
		
		
	}
	
	/**
	 * 处理风控参数更新返回数据
	 * 
	 * @param context
	 * @param riskResp
	 */
	static final void handleRiskParamUpdateResponse(Context context, String riskResp) {
		// 解析
		HCERiskParamsUpdResponse resp = null;
		try {
			resp = new Gson().fromJson(riskResp, HCERiskParamsUpdResponse.class);
		} catch (Exception e) {
			Logger.logError("[handleRiskParamUpdateResponse]json解析异常", e); 
			return;
		}
		if (resp == null) {
			Logger.logError("[handleRiskParamUpdateResponse]json解析异常");
			return;
		}
		// 判断返回状态码
		if (resp.respCode != 100) {
			Logger.logInfo("[handleRiskParamUpdateResponse]风险参数更新返回状态码错误");
			return;
		}

		// 判断返回数据合法性
		boolean isDataVaild = resp.validateData();
		if (!isDataVaild) {
			Logger.logInfo("[handleRiskParamUpdateResponse]风险参数更新返回存在空值");
			return;
		}

		// 入库部分
		boolean suc = RiskParamDao.saveRiskParams(context, resp);
		if(suc){
			Logger.logInfo("[handleRiskParamUpdateResponse]风险参数更新存数据库操作成功");
		}else{
			Logger.logInfo("[handleRiskParamUpdateResponse]风险参数更新存数据库操作失败");
		}
		// Risk parameters are not tied to one card here, so the proof carries a null token PAN.
		handleActivationProof(context, resp.unionpayCardUpdateParameters.activationProofURL, null, suc, NotifyType.RISK_PARAM_UPDATE);
	}

	/**
	 * 处理云卡暂停的结果
	 * 
	 * @param context
	 * @param pauseResp
	 */
	static final void handleHceCardPauseResponse(Context context, String pauseResp) {
		// 解析
		HCECardPauseResponse resp = null;
		try {
			resp = new Gson().fromJson(pauseResp, HCECardPauseResponse.class);
		} catch (Exception e) {
			Logger.logError("[handleHceCardPauseResponse]解析json异常", e); 
			return;
		}
		if (resp == null) {
			Logger.logError("[handleHceCardPauseResponse]解析json异常");
			return;
		}

		// 判断返回状态码
		if (resp.respCode != 100) {
			Logger.logInfo("[handleHceCardPauseResponse]请求云卡服务暂停数据状态码错误");
			return;
		}
		// 判断关键信息是否存在
		boolean isDataValid = resp.validateData();
		if (!isDataValid) {
			Logger.logInfo("[handleHceCardPauseResponse]请求云卡服务暂停数据存在空值");
			return;
		}
		// 修改卡片状态信息到数据库
		String[] tokenPans = resp.unionpayCardSuspendCards.tokenPans;
		// Every listed card is set to the PAUSE status name in a single DAO call, which returns
		// one combined success flag.
		boolean suc = CardDao.updateCardsStatus(context, tokenPans, HCEPaymentCard.CardStatus.PAUSE.toString());
		if(suc){
			Logger.logInfo("[handleHceCardPauseResponse]请求云卡服务暂停数据库操作成功");
		}else{
			Logger.logInfo("[handleHceCardPauseResponse]请求云卡服务暂停数据库操作失败");
		}
		// 发送激活通知
		StringBuilder sb = new StringBuilder();
		// tokenPans must hold at least one entry; the first is appended as is and each later one
		// gets a | prefix, so {"A","B","C"} becomes "A|B|C".
		sb.append(tokenPans[0]);
		for (int i = 1; i < tokenPans.length; i++) {
			sb.append("|").append(tokenPans[i]);
		}
		String tokenPan = sb.toString();// tokenpan列表通过|分割上送
		handleActivationProof(context, resp.unionpayCardSuspendCards.activationProofURL, tokenPan, suc, NotifyType.HCE_CARD_PAUSE);
	}
	
	/**
	 * 处理云卡恢复返回结果
	 * 
	 * @param context
	 * @param resumeResp
	 */
	static final void handleHceCardResumeResponse(Context context, String resumeResp) {
		// 解析
		HCECardResumeResponse resp = null;
		try {
			resp = new Gson().fromJson(resumeResp, HCECardResumeResponse.class);
		} catch (Exception e) {
			Logger.logError("[handleHceCardResumeResponse]解析json异常", e); 
			return;
		}
		if(resp == null){
			Logger.logInfo("[handleHceCardResumeResponse]解析json异常"); 
			return;
		}

		// 判断返回状态码
		if (resp.respCode != 100) {
			Logger.logInfo("[handleHceCardResumeResponse]请求云卡服务恢复数据状态码错误");
			return;
		}
		// 判断关键数据是否存在
		boolean isDataValid = resp.validateData();
		if (!isDataValid) {
			Logger.logInfo("[handleHceCardResumeResponse]请求云卡服务恢复数据存在空值"); 
			return;
		}

		// 修改卡片状态信息到数据库
		String[] tokenPans = resp.unionpayCardResumeCards.tokenPans;
		// Resuming writes the NORMAL status name for the listed cards, reversing what the pause
		// handler writes.
		boolean suc = CardDao.updateCardsStatus(context, tokenPans, HCEPaymentCard.CardStatus.NORMAL.toString());
		if (suc) {
			Logger.logInfo("[handleHceCardResumeResponse]请求云卡服务恢复数据库操作成功"); 
		} else {
			Logger.logInfo("[handleHceCardResumeResponse]请求云卡服务恢复数据库操作失败"); 
		}

		// 发送激活通知
		StringBuilder sb = new StringBuilder();
		// Same join as in the pause handler: {"A","B"} becomes "A|B", and at least one entry is
		// required.
		sb.append(tokenPans[0]);
		for (int i = 1; i < tokenPans.length; i++) {
			sb.append("|").append(tokenPans[i]);
		}
		String tokenPan = sb.toString();// tokenpan列表通过|分割上送
		handleActivationProof(context, resp.unionpayCardResumeCards.activationProofURL, tokenPan, suc, NotifyType.HCE_CARD_PAUSE);
	}
	
	/**
	 * 处理云卡删除的响应
	 * 
	 * @param context
	 * @param deleteResp
	 */
	static final void handleHceCardDeleteResponse(Context context, String deleteResp) {
		// 解析
		HceCardDeleteResponse resp = null;
		try {
			resp = new Gson().fromJson(deleteResp, HceCardDeleteResponse.class);
		} catch (Exception e) {
			Logger.logError("[handleHceCardDeleteResponse]解析json异常", e); 
			return;
		}
		if(resp == null){
			Logger.logError("[handleHceCardDeleteResponse]解析json异常");
			return;
		}

		// 判断返回状态码
		if (resp.respCode != 100) {
			Logger.logInfo("[handleHceCardDeleteResponse]云卡删除返回状态码错误");
			return;
		}
		// 判断关键数据是否存在
		boolean isDataValid = resp.validateData();
		if (!isDataValid) {
			Logger.logInfo("[handleHceCardDeleteResponse]云卡删除返回存在空值");
			return;
		}

		// 存数据库
		boolean suc = CardDao.deleteAllCardData(context, resp.unionpayCardRemoteWipePaymentCards.tokenPans);
		if(suc){
			Logger.logInfo("[handleHceCardDeleteResponse]云卡删除存数据库操作成功");
		}else{
			Logger.logInfo("[handleHceCardDeleteResponse]云卡删除存数据库操作失败");
		}
		// 发送激活结果
		String[] tokenPans = resp.unionpayCardRemoteWipePaymentCards.tokenPans;
		StringBuilder sb = new StringBuilder();
		// The PAN list is joined with |, as in pause and resume, before it goes into the proof and
		// any failure record.
		sb.append(tokenPans[0]);
		for (int i = 1; i < tokenPans.length; i++) {
			sb.append("|").append(tokenPans[i]);
		}
		String tokenPan = sb.toString();// tokenpan列表通过|分割上送
		handleActivationProof(context, resp.unionpayCardRemoteWipePaymentCards.activationProofURL, tokenPan, suc, NotifyType.HCE_CARD_DELETE);
	}
	
	/**
	 * 处理云库重置响应
	 * 
	 * @param context
	 * @param resetResp
	 */
	static final void handleHceLibResetResponse(Context context, String resetResp) {
		// 解析
		HceResetResponse resp = null;
		try {
			resp = new Gson().fromJson(resetResp, HceResetResponse.class);
		} catch (Exception e) {
			Logger.logError("[handleHceLibResetResponse]解析json异常", e); 
			return;
		}
		if(resp == null){
			Logger.logError("[handleHceLibResetResponse]解析json异常");
			return;
		}

		// 判断返回状态码
		if (resp.respCode != 100) {
			Logger.logInfo("[handleHceLibResetResponse]云库重置返回状态码错误");
			return;
		}
		// 判断关键数据是否存在
		boolean isDataVaild = resp.validateData();
		if (!isDataVaild) {
			Logger.logInfo("[handleHceLibResetResponse]云库重置返回存在空值");
			return;
		}

		// 数据操作，清除数据库
		boolean suc = CardDao.clearAllTables(context);
		if(suc){
			Logger.logInfo("[handleHceLibResetResponse]云库重置存数据库操作成功");
		}else{
			Logger.logInfo("[handleHceLibResetResponse]云库重置存数据库操作失败");
		}

		// 发送激活通知
		handleActivationProof(context, resp.unionpayCardResetClient.activationProofURL, null, suc, NotifyType.HCE_LIB_RESET);
	}
	
	/**
	 * 处理安全库检查结果
	 * @param context
	 * @param checkResp
	 */
	static final void handleHceLibCheckResponse(Context context, String checkResp) {
		// 解析
		HceCheckResponse resp = null;
		try {
			resp = new Gson().fromJson(checkResp, HceCheckResponse.class);
		} catch (Exception e) {
			// Unlike the earlier handlers, a parse exception does not return here; resp stays null
			// and the null check below ends the handler.
			Logger.logError("[handleHceLibCheckResponse]解析json异常", e); 
		}
		// This try block catches any exception thrown while validating, dereferencing fields or
		// sending the proof, so a failure is logged instead of propagating to the caller.
		try{
			if(resp == null){
				Logger.logError("[handleHceLibCheckResponse]解析json异常");
				return;
			}
	
			// 判断返回状态码
			if (resp.respCode != 100) {
				Logger.logInfo("[handleHceLibCheckResponse]安全库检查返回状态码错误");
				return;
			}
			// 判断关键数据是否存在
			boolean isDataVaild = resp.validateData();
			if (!isDataVaild) {
				Logger.logInfo("[handleHceLibCheckResponse]安全库检查返回存在空值");
				return;
			}
			// 无数据操作，请求激活通知
			handleActivationProof(context, resp.hceLibraryCheck.activationProofURL, null, true, NotifyType.HCE_LIB_CHECK);
		}catch(Exception e){
			Logger.logError("[handleHceLibCheckResponse]异常", e);
		}
	}
	
	/**
	 * 处理主账号或有效期更新返回结果
	 * @param context
	 * @param updateResp
	 */
	static final void handleHceCardUpdateResponse(Context context, String updateResp) {
		Logger.logError("[handleHceCardUpdateResponse] 进行 主卡账号或有效期更新的请求 处理");
		HCECardUpdateResponse resp = null;
		try {
			resp = new Gson().fromJson(updateResp, HCECardUpdateResponse.class);
		} catch (Exception e) {
			Logger.logError("[handleHceCardUpdateResponse]解析json异常", e); 
		}
		// This try block follows the library check pattern: a parse failure leaves resp null, and
		// later exceptions are caught and logged.
		try{
			if(resp == null){
				Logger.logError("[handleHceCardUpdateResponse]解析json异常");
				return;
			}
	
			// 判断返回状态码
			if (resp.respCode != 100) {
				Logger.logInfo("[handleHceCardUpdateResponse]主卡账号或有效期更新返回状态码错误");
				return;
			}
			// 判断关键数据是否存在
			boolean isDataVaild = resp.validateData();
			if (!isDataVaild) {
				Logger.logInfo("[handleHceCardUpdateResponse]主卡账号或有效期更新返回存在空值");
				return;
			}
			// 更新数据库，请求激活通知
			boolean suc = CardDao.updateByUpdateResponse(context, resp.hceCardUpdateResponse);
			handleActivationProof(context, resp.hceCardUpdateResponse.activationProofURL, null, suc, NotifyType.HCE_CARD_UPDATE);
		}catch(Exception e){
			Logger.logError("[handleHceCardUpdateResponse]异常", e);
		}
	}

}
