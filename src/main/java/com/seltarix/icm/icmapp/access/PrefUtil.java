/*
 * Stores and reads a single string under key "PEK" in the private "config" preferences file,
 * caching the SharedPreferences object on the first call to either method.
 */
package com.seltarix.icm.icmapp.access;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
	
	private static SharedPreferences sp;
	public static void putString(Context mContext,String str){
		if(sp==null){
			sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		sp.edit().putString("PEK", str).commit();
	}
	
	public static String getString(Context mContext){
		if(sp==null){
			sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		return sp.getString("PEK", null);
	}
}
