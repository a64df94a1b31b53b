/*
 * Gathers build, radio and package facts from the Android framework and turns them into hex MD5
 * digests. The plain getters read android.os.Build fields or system services. getDeviceHash joins
 * the device getters into one string and hashes it. getUserId first asks HceConfigDao for a stored
 * id; only when that is empty does it hash device facts, app facts and the current time, then save
 * the result so later calls return it. Hex encoding goes through HandleData.bytesToHexString1, so
 * each digest is 32 uppercase characters.
 */
package com.hb.hce.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.crypto.digest.Md5Util;
import com.hb.hce.db.HceConfigDao;

/**
 * 检测手机硬件信息
 *
 */
public class DeviceInfo2 {

	public static final String getOsName() {
		return "Android";
	}

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER;

	}

	public static String getProduct() {
		return android.os.Build.PRODUCT;
	}

	public static String getBuildId(Context context) {
		return android.os.Build.ID;
	}

	/**
	 * 获取mac地址
	 */
	public static String getMacAddress2(Context context) {

		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Upper-casing keeps the address text uniform for the hashes built from it.
		return info.getMacAddress().toUpperCase();
	}

	/**
	 * 获取设备号，左侧补0并截取为15位
	 *
	 * @param context
	 * @return String
	 */
	public static final String getDeviceId2(Context context) {

		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = tel.getDeviceId();

		if (null == deviceId) {
			deviceId = "";
		}

		// Prefixing fifteen zeros and keeping the last 15 characters pads and truncates in one
		// step: "123" becomes "000000000000123", a 17-character id loses its first two characters,
		// and a null id becomes fifteen zeros.
		String str = "000000000000000" + deviceId;
		return str.substring(str.length() - 15);

	}

	/**
	 * 获取应用签名的哈希值
	 *
	 * @param context
	 * @return String
	 */
	public static final String getSignatureHash(Context context) {

		String signatureHash = null;
		try {
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(
							context.getApplicationInfo().packageName,
							PackageManager.GET_SIGNATURES).signatures;
			// Only the first signing certificate is hashed; any failure, such as a missing
			// package, is printed and leaves the result null.
			signatureHash = HandleData.bytesToHexString1(Md5Util
					.md5(signatures[0].toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return signatureHash;
	}

	/**
	 * 获取应用名称
	 *
	 * @param context
	 * @return String
	 */
	public static String getAppLabel(Context context) {
		String applicationLabel = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			// The label is a CharSequence, so the cast throws for any other type; that is caught
			// like every failure here and returns null.
			applicationLabel = (String) packageManager.getApplicationLabel(
					packageManager.getApplicationInfo(context.getPackageName(),
							0));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return applicationLabel;
	}

	/**
	 * 获取应用版本名
	 *
	 * @param context
	 * @return String
	 */

	public static String getAppVersion(Context context) {
		String versionName = null;
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 根据设备信息计算哈希值
	 *
	 * @param context
	 * @return String
	 */
	public static String getDeviceHash(Context context) {
		String returned = null;
		// These getters run outside the try, so an exception from a system service reaches the
		// caller instead of producing null.
		String strDevice = getManufacturer() + getModel() + getProduct()
				+ getBuildId(context) + getMacAddress2(context)
				+ getDeviceId2(context);

		try {
			returned = HandleData.bytesToHexString1(Md5Util.md5(strDevice.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returned;
	}

	/**
	 * 获取用户ID，未保存时根据设备、应用信息和当前时间生成并保存
	 *
	 * @param context
	 * @return String
	 */
	public static String getUserId(Context context) {
		String returned = null;

		returned = HceConfigDao.getUserId(context);

		// Both null and empty stored values lead to generation, so the id is computed once and
		// afterwards read back from storage.
		if (TextUtils.isEmpty(returned)) {

			String strDevice = getManufacturer() + getModel() + getProduct()
					+ getBuildId(context) + getMacAddress2(context)
					+ getDeviceId2(context);

			String strApp = getAppLabel(context) + getSignatureHash(context)
					+ getAppVersion(context) + getOsName() + getOsVersion()
					+ android.os.Build.VERSION.RELEASE;

			// The timestamp makes each generated id differ even on the same device, so a lost
			// stored id cannot be recomputed.
			String time = String.valueOf(System.currentTimeMillis());

			String str = strDevice + strApp + time;

			try {
				returned = HandleData.bytesToHexString1(Md5Util.md5(str.getBytes()));
				HceConfigDao.saveUserId(context, returned);

			} catch (Exception e) {
				// On failure nothing is saved and the method returns the empty value it read from
				// storage.
				Logger.logError("[getUserID]md5异常", e);
			}

		}
		return returned;
	}

}
