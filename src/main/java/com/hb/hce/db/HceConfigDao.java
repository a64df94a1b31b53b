/*
 * Stores and reads name/value settings in the HCE_CONFIG table. Each public method opens the
 * shared database through DBOpenCloseHelper, runs one statement or one transaction, and closes the
 * database again, so every call stands alone. The typed accessors, such as getUserId or
 * saveDefaultPaycardNo, only fix the config name and delegate to getConfigValue or saveConfig.
 * Writes delete any rows with the same config_name before inserting, because the table itself does
 * not enforce one row per name. saveRegistration writes the registration values and the HTTPS
 * certificates in a single transaction that commits only when both succeed.
 */
package com.hb.hce.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.hb.hce.bean.InitializeResponse;
import com.hb.hce.db.DBManager.DBOpenCloseHelper;
import com.hb.hce.hceclient.HCEClient.HCEPaymentMode;
import com.hb.hce.util.Logger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class HceConfigDao {

	/**
	 * Works on the caller's open connection and neither opens nor closes it, so it can run inside
	 * saveRegistration's transaction. It returns the new row id, or -1 when the insert fails.
	 */
	private static long replaceConfig(SQLiteDatabase dbDatabase,
			String configName, ContentValues contentValues) {
		int changeNums = 0;
		long ret = -1;
		changeNums = dbDatabase.delete("HCE_CONFIG",
				"config_name=?", new String[] { configName });
		if(changeNums >= 0) {
			ret = dbDatabase.insert("HCE_CONFIG", null, contentValues);
		}

		return ret;
	}

	public static final String getHceLibId(Context context) {
		return getConfigValue(context, "hceLibId");
	}

	/**
	 * 将hce注册的返回数据存入到数据库中
	 * 
	 * @param data
	 * @return 成功true，失败false
	 */
	public static final boolean saveRegistration(Context context,
			InitializeResponse data, byte[] serverCert, byte[] clientCert,
			byte[] clientKey) {
		// Returns true only when all eight config rows are inserted and saveHttpsCertificates
		// reports success. Otherwise setTransactionSuccessful is never called, so endTransaction
		// rolls back every row. An exception from either step is logged and counted as a failure.
		boolean ret = false;
		try {
			DBOpenCloseHelper dbHelper = new DBOpenCloseHelper();
			SQLiteDatabase dbDatabase = dbHelper.openDB(context);
			boolean succ = false;
			dbDatabase.beginTransaction();
			try {
				succ = insertRegistrationConfigs(dbDatabase, data);
				boolean b = SecretKeyDao.saveHttpsCertificates(context,
						serverCert, clientCert, clientKey);
				succ = succ && b;
				if (succ) {
					dbDatabase.setTransactionSuccessful();
				}
			} catch (Exception e) {
				Logger.logError(e);
				succ = false;
			} finally {
				dbDatabase.endTransaction();
			}
			// Runs after endTransaction, so the shared connection is not released while the
			// transaction is still open.
			dbHelper.closeDB();

			if (!succ) {
				Logger.logError("将hce库注册的返回数据存入到数据库中出错");
			} else {
				ret = true;
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
		return ret;
	}

	/**
	 * 保存支付模式
	 * 
	 * @param context
	 *            上下文对象
	 * @param mode
	 *            支付模式对象
	 * @return 成功true 失败false
	 */
	public static final boolean savePaymentMode(Context context,
			HCEPaymentMode mode) {
		// A null mode is saved as PAYMODE_SCREEN_UNLOCK, the same default that getPaymentMode
		// returns, so null and never-saved read back the same way.
		String modeStr = mode != null ? mode.toString() : HCEPaymentMode.PAYMODE_SCREEN_UNLOCK
				.toString();
		boolean succ = saveConfig(context, "hceCard_paymentMode", modeStr);
		return succ;
	}

	/**
	 * 保存对应的key/value
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return 成功true 失败false
	 */
	public static boolean saveConfig(Context context, String key, String value) {
		// Success depends on the insert alone: insert returns the new row id or -1, so any value
		// above zero counts as success. Deleting first means a second save of the same key
		// replaces the old value instead of adding a row.
		boolean ret = false;
		try {
			DBOpenCloseHelper dbHelper = new DBOpenCloseHelper();
			SQLiteDatabase dbDatabase = dbHelper.openDB(context);
			dbDatabase.delete("HCE_CONFIG", "config_name=?",
					new String[] { key });

			ContentValues values = new ContentValues();
			values.put("config_name", key);
			values.put("config_value", value);
			long succNums = dbDatabase.insert("HCE_CONFIG", null, values);
			dbHelper.closeDB();
			if (succNums <= 0) {
				Logger.logError("HceConfig存储失败");
			} else {
				ret = true;
			}
		} catch (Exception e) {
			Logger.logError(e);
		}

		return ret;
	}

	/**
	 * 根据config名称从数据库中查询对应的值
	 * 
	 * @param context
	 *            上下文对象
	 * @param name
	 *            hce_config表中对应的名称
	 * @return 成功返回对应的字符串，失败为null
	 */
	public static String getConfigValue(Context context, String name) {
		// Takes the first matching row, if there is one. It returns null when the name is absent,
		// when the stored value is NULL, and when the query throws.
		String ret = null;
		try {
			DBOpenCloseHelper dbHelper = new DBOpenCloseHelper();
			SQLiteDatabase db = dbHelper.openDB(context);
			Cursor cursor = db.rawQuery(
					"select config_value from HCE_CONFIG where config_name=?",
					new String[] { name });
			if (cursor.moveToNext()) {
				ret = cursor.getString(0);
			}

			cursor.close();
			dbHelper.closeDB();
		} catch (Exception e) {
			Logger.logError(e);
			ret = null;
		}
		return ret;
	}

	public static final String getCloudPushId(Context context) {
		return getConfigValue(context, "cloudPushId");
	}

	/**
	 * 根据name 删除hce_config表中对应的数据
	 * 
	 * @param context
	 * @param name
	 * @return true 成功，false 失败
	 */
	public static boolean deleteConfig(Context context, String name) {
		// delete returns the number of rows removed, so a name with no row gives false. Unlike the
		// other methods, this one does not catch exceptions, so a database error reaches the
		// caller.
		boolean ret = false;
		DBOpenCloseHelper dbHelper = new DBOpenCloseHelper();
		SQLiteDatabase db = dbHelper.openDB(context);
		long query = db.delete("HCE_CONFIG", "config_name=?",
				new String[] { name });
		dbHelper.closeDB();
		if (query <= 0) {
			Logger.logError("删除HceConfig失败");
		} else {
			ret = true;
		}

		return ret;
	}

	public static final String getUserId(Context context) {
		return getConfigValue(context, "userId");
	}

	public static final boolean saveUserId(Context context, String userId) {
		return saveConfig(context, "userId", userId);
	}

	/**
	 * 查询保存的unionpay_mobileKeyConf
	 * 
	 * @param context
	 * @return
	 */
	public static final String getUnionpayMobileKeyConf(Context context) {
		return getConfigValue(context, "unionpay_mobileKeyConf");
	}

	/**
	 * 将注册返回的对象数据存入到数据库中
	 * 
	 * @param dbDatabase
	 *            数据库辅助类
	 * @param data
	 *            初始化的返回对象
	 * @return 成功true 失败false
	 */
	private static boolean insertRegistrationConfigs(SQLiteDatabase dbDatabase,
			InitializeResponse data) {
		// One ContentValues object is reused; each pair of puts overwrites both keys before the
		// next replaceConfig, so every insert carries only the current name and value. A null
		// anywhere along data.hceClientRegistration throws NullPointerException, which
		// saveRegistration catches and rolls back.
		boolean ret = false;

		ContentValues values = new ContentValues();
		values.put("config_name", "hceLibId");
		values.put("config_value", data.hceClientRegistration.hceLibId);
		long succNums1 = replaceConfig(dbDatabase, "hceLibId",
				values);

		values.put("config_name", "cer_messageEncryptionKey");
		values.put("config_value", data.hceClientRegistration.clientCredentials.messageEncryptionKey);
		long succNums2 = replaceConfig(dbDatabase,
				"cer_messageEncryptionKey", values);

		values.put("config_name", "cer_messageMacKey");
		values.put("config_value", data.hceClientRegistration.clientCredentials.messageMacKey);
		long succNums3 = replaceConfig(dbDatabase,
				"cer_messageMacKey", values);

		values.put("config_name", "unionpay_CMS_ID");
		values.put("config_value", data.hceClientRegistration.unionpay.CMS_ID);
		long succNums4 = replaceConfig(dbDatabase,
				"unionpay_CMS_ID", values);

		values.put("config_name", "unionpay_cardRequestUrl");
		values.put("config_value", data.hceClientRegistration.unionpay.cardRequestUrl);
		long succNums5 = replaceConfig(dbDatabase,
				"unionpay_cardRequestUrl", values);

		values.put("config_name", "unionpay_remoteManagementUrl");
		values.put("config_value", data.hceClientRegistration.unionpay.remoteManagementUrl);
		long succNums6 = replaceConfig(dbDatabase,
				"unionpay_remoteManagementUrl", values);

		values.put("config_name", "unionpay_mobileKeyConf");
		values.put("config_value", data.hceClientRegistration.unionpay.mobileKeyConf);
		long succNums7 = replaceConfig(dbDatabase,
				"unionpay_mobileKeyConf", values);

		values.put("config_name", "unionpay_mobileKeyMac");
		values.put("config_value", data.hceClientRegistration.unionpay.mobileKeyMac);
		long succNums8 = replaceConfig(dbDatabase,
				"unionpay_mobileKeyMac", values);

		// All eight inserts must succeed; a single -1 makes the whole registration fail.
		ret = succNums1 != -1 && succNums2 != -1 && succNums3 != -1
				&& succNums4 != -1 && succNums5 != -1 && succNums6 != -1
				&& succNums7 != -1 && succNums8 != -1;

		return ret;
	}

	public static final boolean saveDefaultPaycardNo(Context context,
			String paycardNo) {
		return saveConfig(context, "hceCard_defaultPaycardNo", paycardNo);
	}

	public static final String getDefaultPaycardNo(Context context) {
		return getConfigValue(context, "hceCard_defaultPaycardNo");
	}

	/**
	 * A missing or empty value gives PAYMODE_SCREEN_UNLOCK, and so does any stored string that
	 * valueOf rejects. For example, both null and an unrecognised name read back as that default.
	 */
	public static final HCEPaymentMode getPaymentMode(Context context) {
		HCEPaymentMode ret = HCEPaymentMode.PAYMODE_SCREEN_UNLOCK;
		String jsonStr = getConfigValue(context, "hceCard_paymentMode");

		if (TextUtils.isEmpty(jsonStr)) {
			ret = HCEPaymentMode.PAYMODE_SCREEN_UNLOCK;
		} else {
			try {
				ret = HCEPaymentMode.valueOf(jsonStr);
			} catch (Exception e) {
				ret = HCEPaymentMode.PAYMODE_SCREEN_UNLOCK;
			}

		}
		return ret;
	}
}
