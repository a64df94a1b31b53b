/*
 * Small checks for the cloud-card code: empty strings, the ATC of a downloaded load key, and hex
 * number comparison.
 */
package com.seltarix.icm.hcelib.util;

import android.content.Context;
import android.text.TextUtils;

import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;

/**
 * 云卡常用判断
 */
public class UtilTool {

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * 已下载的圈存密钥（数据库load记录：ATC2、随机数4、密钥8）对应的ATC，没有时为null
	 */
	public static String isUpdateKey(Context context) throws Exception {
		String load = DBOftenMethod.quertyDBData(context, "load");
		// Takes the first four hex characters, the two-byte ATC; a stored value shorter than four
		// characters throws StringIndexOutOfBoundsException.
		return load == null ? null : load.substring(0, 4);
	}

	/**
	 * 16进制串a大于b时返回true，b为空时也返回true
	 */
	public static boolean isHexSrringBig(String a, String b) {
		if (TextUtils.isEmpty(b)) {
			return true;
		}
		// Both strings are parsed as base-16 longs, so "0A" (10) > "09" (9) gives true; an empty
		// or non-hex a throws NumberFormatException.
		return Long.parseLong(a, 16) > Long.parseLong(b, 16);
	}
}
