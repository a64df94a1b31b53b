/*
 * Reads and writes card rows in the HCE_CARD table of an SQLCipher database, and touches related
 * HCE tables and config entries through HceConfigDao. Each method that queries or writes the
 * database directly opens it through a new DBManager.DBOpenCloseHelper and closes it before
 * returning. A card row is inserted by saveApplyResponse with status CLOUD_CARD_REQUESTED, filled
 * with profile data and set to NORMAL by saveParamResponse, and changed later by the update and
 * status methods. Rows become CardRecord objects through cursorToCard. Failures are mostly logged
 * and reported as false or null rather than thrown.
 */
package com.hb.hce.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.hb.hce.HceUrlConfig;
import com.hb.hce.bean.HCECardApplyResponse;
import com.hb.hce.bean.HCECardParamResponse;
import com.hb.hce.bean.HCECardUpdateResponse;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.util.Logger;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 对HCE_CARD表的增删改查。
 */
public class CardDao {

	/**
	 * 布尔值转整型。
	 */
	private static int boolToInt(boolean flag) {
		return flag ? 1 : 0;
	}

	/**
	 * CardRecord转ContentValues。
	 */
	private static ContentValues toContentValues(CardRecord record) {
		// Covers only the profile columns and status; token_pan, card_pan, the dates, logo, type,
		// atc and the fixed tag columns are absent, so an update built from these values leaves
		// those columns as they are.
		ContentValues values = new ContentValues();
		values.put("luk_url", record.getLukUrl());
		values.put("profile_version", record.getProfileVersion());
		values.put("dc_id", record.getDcId());
		values.put("cl_supported", boolToInt(record.getClSupported()));
		values.put("rl_supported", boolToInt(record.getRlSupported()));
		values.put("status", record.getStatus());
		values.put("aid", record.getAid());
		values.put("ppse_fci", record.getPpseFci());
		values.put("payment_fci", record.getPaymentFci());
		values.put("pan_5a", record.getPan5a());
		values.put("pan_seq_number_5f34", record.getPanSeqNumber());
		values.put("cardholder_name_5f20", record.getCardholderName());
		values.put("app_expiry_date_5f24", record.getAppExpiryDate());
		values.put("app_effective_date_5f25", record.getAppEffectiveDate());
		values.put("aip_82", record.getAip());
		values.put("track2_equivalent_data_57", record.getTrack2Data());
		values.put("app_label_50", record.getAppLabel());
		values.put("app_usage_control_9f07", record.getAppUsageControl());
		values.put("issuer_country_code_5f28", record.getIssuerCountryCode());
		values.put("card_product_info_9f63", record.getCardProductInfo());
		values.put("issuer_data_9f10", record.getIssuerData());
		values.put("cvm_reset_timeout", record.getCvmResetTimeout());
		values.put("cardholder_validators", record.getCardholderValidators());
		return values;
	}

	/**
	 * 获取默认卡并转换为CardRecord对象
	 * 
	 */
	public static final CardRecord getDefaultCard(Context context) {
		// The in-memory token set by setDefaultCardToken wins; the stored config value is read
		// only when that field is null or empty.
		String token = HceUrlConfig.pendingError;
		if (TextUtils.isEmpty(token)) {
			token = HceConfigDao.getDefaultPaycardNo(context);
		}

		// With no token from either source the result is null; with a token it can still be null
		// if no HCE_CARD row matches it.
		if (TextUtils.isEmpty(token)) {
			Logger.logInfo("没有设置默认支付卡，返回null");
			return null;
		} else {
			return getCardByToken(context, token);
		}
	}

	/**
	 * 将游标对应的一行数据转换为银联CPS对象。
	 */
	private static CardRecord cursorToCard(Cursor cursor) {
		// Reads columns by position, so it depends on the table's column order as returned by the
		// select * queries in getCardByToken and getAllCards; adding, removing or reordering
		// HCE_CARD columns shifts every index after the change.
		CardRecord record = new CardRecord();
		record.setId((long) cursor.getInt(0));
		record.setTokenPan(cursor.getString(1));
		record.setCardType(cursor.getString(2));
		record.setCardPan(cursor.getString(3));
		record.setValidDate(cursor.getString(4));
		record.setExpiryDate(cursor.getString(5));
		record.setCardLogo(cursor.getString(6));
		record.setNickname(cursor.getString(7));
		record.setLukUrl(cursor.getString(8));
		record.setProfileVersion(cursor.getString(9));
		record.setDcId(cursor.getString(10));
		// The two flags and cvm_reset_timeout are read with getInt; every other column is read as
		// a string.
		record.setClSupported(intToBoolean(cursor.getInt(11)));
		record.setRlSupported(intToBoolean(cursor.getInt(12)));
		record.setStatus(cursor.getString(13));
		record.setAtc(cursor.getString(14));
		record.setAid(cursor.getString(15));
		record.setPpseFci(cursor.getString(16));
		record.setPaymentFci(cursor.getString(17));
		record.setPan5a(cursor.getString(18));
		record.setPanSeqNumber(cursor.getString(19));
		record.setCardholderName(cursor.getString(20));
		record.setAppExpiryDate(cursor.getString(21));
		record.setAppEffectiveDate(cursor.getString(22));
		record.setAip(cursor.getString(23));
		record.setTrack2Data(cursor.getString(24));
		record.setAppLabel(cursor.getString(25));
		record.setAppUsageControl(cursor.getString(26));
		record.setIssuerCountryCode(cursor.getString(27));
		record.setCardProductInfo(cursor.getString(28));
		record.setIssuerData(cursor.getString(29));
		record.setAppCurrencyCode(cursor.getString(30));
		record.setAvailableOffSpendingAmount(cursor.getString(31));
		record.setPdol(cursor.getString(32));
		record.setCvmQuota(cursor.getString(33));
		record.setSecondAppCurrencyCode(cursor.getString(34));
		record.setCardAddProcess(cursor.getString(35));
		record.setCardTransQuali(cursor.getString(36));
		record.setTag9f19(cursor.getString(37));
		record.setTag9f27(cursor.getString(38));
		record.setSeqCounter(cursor.getString(39));
		record.setCvm8e(cursor.getString(40));
		record.setCvmResetTimeout(cursor.getInt(41));
		record.setCardholderValidators(cursor.getString(42));
		return record;
	}

	/**
	 * 获取默认的云端令牌卡号
	 */
	public static final String getDefaultCardToken() {
		// Returns the static field only, with no fallback to the config store, so it is null until
		// setDefaultCardToken or other code sets it.
		return HceUrlConfig.pendingError;
	}

	/**
	 * 设置内存中默认的令牌卡号。
	 */
	public static final void setDefaultCardToken(String token) {
		// Only changes memory in this process; nothing is written to the database, and
		// getDefaultCard prefers this value over the saved default.
		HceUrlConfig.pendingError = token;
	}

	/**
	 * 根据int类型值构造boolean类型。
	 */
	private static boolean intToBoolean(int flag) {
		// Any value other than 1, including 0 and stray values such as 2, reads as false.
		return flag == 1;
	}

	/**
	 * 云卡申请；
	 * 
	 * 将申请响应数据存入HCE_CARD表，并将激活请求URL以tokenPan为前缀的键存入配置表；
	 */
	public static boolean saveApplyResponse(Context context, HCECardApplyResponse.HCECardResponse obj, String cardType) {
		boolean ret = false;
		try {
			// The delete and insert run in one transaction so that applying again for the same
			// tokenPan replaces the old row instead of adding a second one.
			DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
			SQLiteDatabase db = openCloseHelper.openDB(context);

			long ret1;
			boolean ret2;
			try {
				db.beginTransaction();

				// 删除该tokenPan的旧数据
				if (db.delete("HCE_CARD", "token_pan=?", new String[] { obj.tokenPan }) < 0) {
					Logger.logError("云卡申请响应数据的存储-", "清空数据失败");
					openCloseHelper.closeDB();
					return false;
				}

				ContentValues values = new ContentValues();
				// 存储TOKEN_PAN
				values.put("token_pan", obj.tokenPan);
				// 存储CARD_PAN
				values.put("card_pan", obj.cardPan);
				// 存储有效期
				values.put("valid_date", obj.validDate);
				// 存储过期时间
				values.put("expiry_date", obj.expiryDate);
				// 存储卡logo
				values.put("card_logo", obj.cardLogo);
				// 存储卡类型
				values.put("card_type", cardType);
				// 存储卡状态_待激活（CLOUD_CARD_REQUESTED）
				values.put("status", HCEPaymentCard.CardStatus.CLOUD_CARD_REQUESTED.toString());
				// insert returns the new row id, or -1 when the insert fails.
				ret1 = db.insert("HCE_CARD", null, values);

				// 存储激活请求URL（键以tokenPan为前缀）
				ret2 = HceConfigDao.saveConfig(context, obj.tokenPan + "unionpay_activationRequestUrl", obj.activationRequestUrl);

				// The commit depends only on the insert result.
				if (ret1 > 0) {
					db.setTransactionSuccessful();
				}
			} finally {
				db.endTransaction();
				openCloseHelper.closeDB();
			}

			// The method returns true only if both the insert and the config save succeeded; an
			// inserted row stays committed even when the config save fails and false is returned.
			if (ret1 <= 0 || !ret2) {
				Logger.logError("云卡申请响应数据的存储失败");
			} else {
				ret = true;
			}
		} catch (Exception ex) {
			Logger.logError(ex);
		}

		return ret;
	}

	/**
	 * 存储参数相应数据；
	 * 
	 * 将参数数据更新到tokenPan对应的已有记录上；记录不存在时返回false，存在多条时只保留一条；
	 * 
	 */
	public static boolean saveParamResponse(Context context, HCECardParamResponse obj) {
		boolean ret = false;
		try {

			DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
			SQLiteDatabase db = openCloseHelper.openDB(context);

			// 转换字段
			CardRecord record = new CardRecord();
			// Each nested level of the response is dereferenced without checks; a missing level
			// throws, is caught below, and the method returns false with nothing written.
			record.setTokenPan(obj.unionpayCardProfile.tokenPan);
			record.setLukUrl(obj.unionpayCardProfile.lukURL);
			record.setProfileVersion(obj.unionpayCardProfile.profileVersion);

			// 第一层
			HCECardParamResponse.UnionpayCardProfile.QUICC_CP hceCard = obj.unionpayCardProfile.qUICC_CP;
			record.setDcId(hceCard.DC_ID);
			record.setClSupported(hceCard.CL_Supported);
			record.setRlSupported(hceCard.RL_Supported);

			// 第二层
			HCECardParamResponse.UnionpayCardProfile.ContactlessPaymentData cmpData = hceCard.CP_MPP.contactlessPaymentData;
			record.setAid(cmpData.AID);
			record.setPpseFci(cmpData.PPSE_FCI);
			record.setPaymentFci(cmpData.Payment_FCI);
			record.setPan5a(cmpData.PAN);
			record.setPanSeqNumber(cmpData.PAN_SequenceNumber);
			record.setCardholderName(cmpData.cardholderName);
			record.setAppExpiryDate(cmpData.applicationExpiryDate);
			record.setAppEffectiveDate(cmpData.applicationEffectiveDate);
			record.setAip(cmpData.AIP);
			record.setTrack2Data(cmpData.track2_equivalentData);
			record.setAppLabel(cmpData.applicationLabel);
			record.setAppUsageControl(cmpData.applicationUsageControl);
			record.setIssuerCountryCode(cmpData.issuerCountryCode);
			record.setCardProductInfo(cmpData.cardProductInformation);
			record.setIssuerData(cmpData.issuerData);

			// 第三层
			HCECardParamResponse.UnionpayCardProfile.CP_BLObj obj2 = hceCard.CP_BL;
			record.setCvmResetTimeout(obj2.CVM_ResetTimeout);

			List<HCECardParamResponse.UnionpayCardProfile.CP_BLObj.CardholderValidator> cvmList = obj2.cardholderValidators;
			// Joins the CVM values with commas and no trailing comma: validators A, B, C give
			// "A,B,C", one validator gives "A", and an empty list gives an empty string.
			StringBuffer cvmBuffer = new StringBuffer();
			for (int i = 0; i < cvmList.size(); i++) {
				String cvm = cvmList.get(i).CVM;
				if (i == cvmList.size() - 1) {
					cvmBuffer.append(cvm);
				} else {
					cvmBuffer.append(cvm + ",");
				}
			}
			record.setCardholderValidators(cvmBuffer.toString());

			// 存储卡状态_正常（NORMAL）
			record.setStatus(HCEPaymentCard.CardStatus.NORMAL.toString());

			// 这里需要查询TokenPan对应的数据
			Cursor cursor = db.rawQuery("select _id from HCE_CARD where token_pan=?", new String[] { obj.unionpayCardProfile.tokenPan });

			// No row for this tokenPan means saveParamResponse has nothing to update and returns
			// false. Duplicate rows are trimmed to one before the update.
			if (!ensureSingleCard(db, cursor)) {
				openCloseHelper.closeDB();
				return false;
			}

			// 保存数据
			ContentValues values = toContentValues(record);
			// These columns are not produced by toContentValues and get the same fixed values on
			// every call, so saving params again resets atc, seq_counter and the tag columns to
			// these values.
			values.put("atc", "0000");
			values.put("app_currency_code_9f51", "0156");
			values.put("available_offspendingamount_9f5d", "000000000000");
			values.put("pdol_9f38", "9F66049F02069F03069F1A0295055F2A029A039C019F3704");
			values.put("cvm_quota_9f6b", "000000000000");
			values.put("card_add_process_9f68", "0010f000");
			values.put("card_trans_quali_9f6c", "C000");

			values.put("seq_counter", "0000");
			values.put("tag_9f19", "01020304050607");
			values.put("tag_9f27", "80");
			values.put("cvm_8e", "000000000000000042031E031F00");

			// After ensureSingleCard only one row is expected to match this tokenPan.
			int affect = db.update("HCE_CARD", values, "token_pan=?", new String[] { record.getTokenPan() });

			openCloseHelper.closeDB();

			// Zero updated rows counts as failure, as does a negative result.
			if (affect <= 0) {
				Logger.logError("云卡参数存储-", "数据库操作失败");
				return false;
			}

			return true;

		} catch (Exception ex) {
			Logger.logError(ex);
		}
		return ret;
	}

	/**
	 * 银联卡的云卡更新_更新TokenPan、CardPan、cardLogo、validDate、expiryDate、activationProofUrl、信息；
	 * 
	 * 根据oldTokenPan更新HCE_CARD表相应的数据。--卡片信息的更新；
	 * 
	 * 更新配置表中相关数据。--配置信息的更新；
	 * 
	 * @param obj
	 *            动态令牌更新请求响应实体。
	 * 
	 *            备注：这里只保留了需要更新字段，没有更新字段直接忽略；
	 */
	public static final boolean updateByUpdateResponse(Context context, HCECardUpdateResponse.HceCardUpdateObj obj) {
		boolean success = false;
		// tokenPan is required because it is both the new token_pan value and the prefix of the
		// config key written below.
		if (obj == null || TextUtils.isEmpty(obj.tokenPan)) {
			Logger.logError("[updateByHceCardUpdateResponse] obj为空或者tokenPan为空！");
			return false;
		}
		try {

			DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
			SQLiteDatabase db = openCloseHelper.openDB(context);

			db.beginTransaction();
			boolean hceCardUpdateFlag = false;
			boolean configUpdateFlag = false;

			try {

				ContentValues values = new ContentValues();

				// Only non-empty response fields go into the update, so fields the response leaves
				// empty keep their stored values.
				if (!TextUtils.isEmpty(obj.cardPan)) {
					values.put("card_pan", obj.cardPan);
				}
				if (!TextUtils.isEmpty(obj.tokenPan)) {
					values.put("token_pan", obj.tokenPan);
				}
				if (!TextUtils.isEmpty(obj.validDate)) {
					values.put("valid_date", obj.validDate);
				}
				if (!TextUtils.isEmpty(obj.expiryDate)) {
					values.put("expiry_date", obj.expiryDate);
				}
				if (!TextUtils.isEmpty(obj.cardLogo)) {
					values.put("card_logo", obj.cardLogo);
				}

				// The row is found by oldTokenPan while token_pan is rewritten to the new tokenPan
				// in the same statement; without oldTokenPan the card row is left as it is.
				if (!TextUtils.isEmpty(obj.oldTokenPan)) {
					// 这里的更新条件应该是旧的TokenPan，而不能是新的TokenPan
					long ret = db.update("HCE_CARD", values, "token_pan=?", new String[] { obj.oldTokenPan });
					// update returns the number of changed rows, so an unknown oldTokenPan gives 0
					// and a false card flag.
					hceCardUpdateFlag = ret != 0;
					Logger.logError("[updateByHceCardUpdateResponse] 更新HCE_CARD表相关的数据，结果列：" + ret);
				} else {
					Logger.logError("[updateByHceCardUpdateResponse] oldTokenPan为空，不能更新卡片tokenPan和有效期！");
				}

				if (!TextUtils.isEmpty(obj.activationRequestURL)) {
					// This key uses the new tokenPan with the suffix
					// "unionpay_activationProofUrl", a different suffix from the one
					// saveApplyResponse writes, and stores activationRequestURL under it.
					configUpdateFlag = HceConfigDao.saveConfig(context, obj.tokenPan + "unionpay_activationProofUrl", obj.activationRequestURL);

				} else {
					Logger.logError("[updateByHceCardUpdateResponse] 激活码申请url为空，不进行更新操作");
				}

				// The transaction commits whatever the two flags are.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// The result is true when either the card update or the config save succeeded, and
			// false only when both failed or were skipped.
			success |= hceCardUpdateFlag | configUpdateFlag;

			openCloseHelper.closeDB();
		} catch (Exception ex) {
			Logger.logError(ex);
		}

		return success;
	}

	/**
	 * 通过卡号移除卡，并不删除HCE_CARD表中的记录。
	 */
	public static final boolean removeCardByToken(Context context, String tokenPan) {
		// Returns whatever HceConfigDao.saveDefaultPaycardNo returns for this tokenPan; no
		// HCE_CARD row is changed.
		return HceConfigDao.saveDefaultPaycardNo(context, tokenPan);

	}

	/**
	 * 更新tokenPan卡号对应的状态status
	 * 
	 */
	public static boolean updateCardStatus(Context context, String tokenPan, HCEPaymentCard.CardStatus status) {
		boolean ret = false;

		try {

			// Invalid arguments return false before the database is opened.
			if (context == null || TextUtils.isEmpty(tokenPan) || status == null) {
				Logger.logError("[updateCardStatus]入参存在无效参数");
				return false;
			}

			DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
			SQLiteDatabase db = openCloseHelper.openDB(context);

			ContentValues values = new ContentValues();
			// The enum's string form is stored, matching the values saveApplyResponse and
			// saveParamResponse write to status.
			values.put("status", status.toString());

			int affect = db.update("HCE_CARD", values, "token_pan=?", new String[] { tokenPan });

			openCloseHelper.closeDB();

			// An unknown tokenPan updates zero rows and gives false.
			if (affect <= 0) {
				Logger.logError("更改云卡状态失败");
				return false;
			}

			ret = true;
		} catch (Exception ex) {
			Logger.logError(ex);
		}
		return ret;
	}

	/**
	 * 更新tokenPan卡号对应的ATC
	 * 
	 */
	public static boolean updateCardAtc(Context context, String tokenPan, String atc) {
		boolean ret = false;

		// Arguments are checked before the database is opened.
		if (context == null || TextUtils.isEmpty(tokenPan) || TextUtils.isEmpty(atc)) {
			Logger.logError("[updateATC]入参存在无效参数");
			return false;
		}
		try {
			DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
			SQLiteDatabase db = openCloseHelper.openDB(context);

			ContentValues values = new ContentValues();
			values.put("atc", atc);

			int affect = db.update("HCE_CARD", values, "token_pan=?", new String[] { tokenPan });

			openCloseHelper.closeDB();

			// Only a negative count fails here, so a tokenPan with no row still gives true.
			if (affect < 0) {
				Logger.logError("更改云卡状态失败");
				return false;
			}

			ret = true;
		} catch (Exception ex) {
			Logger.logError(ex);
		}
		return ret;
	}

	/**
	 * 根据tokenPan查询对应云端卡记录；删除匹配的记录；任一条删除失败则整体回滚；
	 * 
	 */
	public static boolean deleteCards(Context context, String[] tokenPans) {
		boolean result = false;
		try {
			DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
			SQLiteDatabase db = openCloseHelper.openDB(context);
			boolean success = true;
			boolean transactionSuccess = false;
			try {
				db.beginTransaction();
				// An empty array commits nothing and returns true. A null array throws inside this
				// block, is logged, and leaves transactionSuccess false, so false is returned.
				for (String tokenPan : tokenPans) {
					int affected = db.delete("HCE_CARD", "token_pan=?", new String[] { tokenPan });
					// A tokenPan with no row counts as failure, which rolls back every delete
					// already done in this loop.
					if (affected <= 0) {
						success = false;
						break;
					}
				}

				if (success) {
					db.setTransactionSuccessful();
					transactionSuccess = true;
				}

			} catch (Exception e) {
				Logger.logError(e);
			} finally {
				db.endTransaction();
			}

			openCloseHelper.closeDB();

			// Both flags are needed: success turns false on a missing row, and transactionSuccess
			// stays false when an exception hits before the commit.
			if (!(success && transactionSuccess)) {
				Logger.logError("删除云卡信息的操作失败");
				return false;
			}

			return true;

		} catch (Exception ex) {
			Logger.logError(ex);
		}

		return result;
	}

	/**
	 * 根据tokenPan查询对应卡的状态；对匹配的记录进行状态更新，每个tokenPan须恰好更新一条记录，否则整体回滚。
	 * 
	 */
	public static boolean updateCardsStatus(Context context, String[] tokenPans, String status) {
		boolean ret = false;
		try {
			DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
			SQLiteDatabase db = openCloseHelper.openDB(context);

			boolean success = true;
			boolean transactionSuccess = false;
			try {

				db.beginTransaction();

				ContentValues values = new ContentValues();
				// status is written as given, not checked against HCEPaymentCard.CardStatus.
				values.put("status", status);
				for (String tokenPan : tokenPans) {
					int affect = db.update("HCE_CARD", values, "token_pan=?", new String[] { tokenPan });
					// Each tokenPan must match exactly one row; a missing card (0) or duplicate
					// rows (2 or more) roll back the whole batch.
					if (affect != 1) {
						success = false;
						break;
					}
				}

				if (success) {
					db.setTransactionSuccessful();
					transactionSuccess = true;
				}

			} catch (Exception ex) {
				Logger.logError(ex);
			} finally {
				db.endTransaction();
			}

			openCloseHelper.closeDB();

			if (!(success && transactionSuccess)) {
				Logger.logError("CPS库对指定云卡批量进行更新状态失败");
				return false;
			}

			ret = true;

		} catch (Exception ex) {
			Logger.logError(ex);
		}
		return ret;
	}

	/**
	 * 保证数据条目是唯一的。如果多个就只保留一个。
	 */
	private static boolean ensureSingleCard(SQLiteDatabase db, Cursor cursor) {

		// Consumes and closes the cursor it is given, so the caller must not use it afterwards.
		boolean isSingle = true;
		boolean existsData = false;

		List<String> ids = new ArrayList<String>();
		while (cursor.moveToNext()) {
			existsData = true;
			String id_token_pan = cursor.getString(0);
			ids.add(id_token_pan);
		}

		cursor.close();

		// No rows gives false; one row gives true; several rows give true after deleting all but
		// the first id the cursor returned, e.g. ids 4, 7 and 9 keep 4 and delete 7 and 9.
		if (!existsData) {
			isSingle = false;
			Logger.logError("数据库中无卡片数据");
		} else if (ids.size() > 1) {
			// 重复条目数据
			for (int i = 1; i < ids.size(); i++) {
				Logger.logInfo("删除多余的数据条目");
				// Deletes by _id, so the kept row is untouched even though it shares the
				// token_pan.
				db.delete("HCE_CARD", "_id=?", new String[] { ids.get(i) });
			}
		}

		return isSingle;
	}

	/**
	 * 根据令牌卡号获取相关数据信息
	 */
	public static final CardRecord getCardByToken(Context context, String tokenPan) {
		CardRecord record = null;
		// An empty or null tokenPan returns null without opening the database.
		if (!TextUtils.isEmpty(tokenPan)) {
			Cursor cursor = null;
			try {
				DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
				SQLiteDatabase db = openCloseHelper.openDB(context);

				cursor = db.rawQuery("select * from HCE_CARD where token_pan=?", new String[] { tokenPan });

				// Only the first matching row is read; any further rows for the same token are
				// ignored.
				if (cursor.moveToNext()) {
					record = cursorToCard(cursor);
				} else {
					record = null;
				}
				cursor.close();

				openCloseHelper.closeDB();
			} catch (Exception ex) {
				// An error also gives null, so callers cannot tell a failed read from a missing
				// card.
				Logger.logError(ex);
				record = null;
			}
		}
		return record;
	}

	/**
	 * 获取所有的卡信息
	 */
	public static List<CardRecord> getAllCards(Context context) {
		// An empty table gives an empty list, while an error gives null, so callers must handle
		// both.
		List<CardRecord> records = new ArrayList<CardRecord>();
		Cursor cursor = null;
		try {
			DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
			SQLiteDatabase db = openCloseHelper.openDB(context);

			cursor = db.rawQuery("select * from HCE_CARD", null);

			CardRecord record = null;
			while (cursor.moveToNext()) {
				record = cursorToCard(cursor);
				records.add(record);
			}

			cursor.close();

			openCloseHelper.closeDB();
		} catch (Exception ex) {
			Logger.logError(ex);
			records = null;
		}
		return records;
	}

	/**
	 * 删除交易信息数据；
	 * 
	 * 需要根据tokenPans数组，删除HCE_TRANS_VRIFY_LOG表中匹配的数据；
	 * 
	 */
	public static boolean deleteTransLogs(Context context, String[] tokenPans) {
		boolean result = false;
		try {
			DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
			SQLiteDatabase db = openCloseHelper.openDB(context);

			// Begun outside the inner try; the finally block below always ends it.
			db.beginTransaction();

			boolean transactionSuccessful = false;
			boolean success = true;
			try {
				for (String tokenPan : tokenPans) {
					// Zero deleted rows is fine here, unlike deleteCards, because a card may have
					// no transaction log entries.
					int affected = db.delete("HCE_TRANS_VRIFY_LOG", "token_pan=?", new String[] { tokenPan });

					if (affected < 0) {
						success = false;
						break;
					}

				}
				if (success) {
					db.setTransactionSuccessful();
					transactionSuccessful = true;
				}
			} catch (Exception ex) {
				Logger.logError(ex);
			} finally {
				db.endTransaction();
			}

			openCloseHelper.closeDB();

			if (!(transactionSuccessful && success)) {
				Logger.logError("删除交易信息的操作失败");
				return false;
			}
			result = true;
		} catch (Exception ex) {
			Logger.logError(ex);
		}

		return result;
	}

	/**
	 * 清空数据库里数据
	 */
	public static boolean clearAllTables(Context context) {
		boolean ret = false;
		try {
			DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
			SQLiteDatabase db = openCloseHelper.openDB(context);
			boolean success = false;

			db.beginTransaction();
			try {
				// A null where clause removes every row. All seven tables are cleared in one
				// transaction, so they are emptied together or not at all.
				int affected_card = db.delete("HCE_CARD", null, null);

				int affected_config = db.delete("HCE_CONFIG", null, null);

				int affected_luk = db.delete("HCE_LUK", null, null);

				int affected_process = db.delete("HCE_PROCESS", null, null);

				int affected_risk_param = db.delete("HCE_RISK_PARAM", null, null);

				int affected_secret_key = db.delete("HCE_SECRET_KEY", null, null);

				int affected_trans = db.delete("HCE_TRANS_VRIFY_LOG", null, null);

				// delete reports a non-negative count on success, so any negative count blocks the
				// commit.
				boolean affected_allSuccess = affected_card >= 0 && affected_config >= 0 && affected_luk >= 0 && affected_process >= 0 && affected_risk_param >= 0 && affected_secret_key >= 0 && affected_trans >= 0;

				if (affected_allSuccess) {
					db.setTransactionSuccessful();
					success = true;
				}

			} catch (Exception ex) {
				Logger.logError(ex);
				success = false;
			} finally {
				db.endTransaction();
			}

			openCloseHelper.closeDB();

			// The in-memory default token from setDefaultCardToken is not reset here, so
			// getDefaultCard may still pick it up afterwards and then find no row.
			if (success) {
				ret = true;
			} else {
				Logger.logError("清空数据库表里的所有数据出错");
				ret = false;
			}

		} catch (Exception ex) {
			ret = false;
			Logger.logError(ex);
		}
		return ret;
	}

	/**
	 * 根据tokenPan数组删除数据库中所有相关的存储数据
	 */
	public static final boolean deleteAllCardData(Context context, String[] tokenPans) {
		boolean result = false;
		try {
			DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
			SQLiteDatabase db = openCloseHelper.openDB(context);
			db.beginTransaction();

			boolean transactionSuccessful = false;
			boolean success = true;

			try {
				// cards
				boolean ret1 = deleteCards(context, tokenPans);

				// luks
				boolean ret2 = LukDao.deleteLukByTokenPans(context, tokenPans);

				// transLogs
				boolean ret3 = deleteTransLogs(context, tokenPans);

				// deleteCards reports failure if any tokenPan has no card row, which also makes
				// this method return false.
				if (!(ret1 && ret2 && ret3)) {
					success = false;
				} else {
					db.setTransactionSuccessful();
					transactionSuccessful = true;
				}

			} catch (Exception ex) {
				Logger.logError(ex);
			} finally {
				db.endTransaction();
			}

			openCloseHelper.closeDB();

			// False is returned when any of the three calls failed or an exception was thrown
			// before the commit.
			if (!(transactionSuccessful && success)) {
				Logger.logError("根据tokenPan数组删除数据库中所有相关数据失败");
				return false;
			}
			result = true;
		} catch (Exception ex) {
			Logger.logError(ex);
		}
		return result;
	}

}
