/*
 * Holds process-wide static state for the HCE client and reads the server and push server
 * addresses from the private preferences file hce_url_config, falling back to a built-in default
 * when a key is absent. appContext must be assigned before either getter is called, since both log
 * an error and return null otherwise.
 */
package com.hb.hce;

import android.content.Context;
import android.content.SharedPreferences;

import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.util.Logger;
import com.hb.http.SyncHttpClient;

public final class HceUrlConfig {
	// HCEClient
	public  static HCEClient hceClient = null;

	// Application Interface
	public static HCEApplicationInterface applicationInterface = null;

	public static String pendingError = null;

	public static Context appContext = null;

	static {
		// 标记同步HTTP客户端已配置
		SyncHttpClient.configured = true;
	}

	public static final String getServerUrl() {
		if (appContext==null) {
			Logger.logError("[getServerUrl]error,mContext为null！");
			return null;
		}else{
			SharedPreferences sp = appContext.getSharedPreferences("hce_url_config",
					Context.MODE_PRIVATE);
			return sp.getString("serverUrl", "https://203.0.113.10:10007/hcecpp/");

		}
	}
	
	public static final String getPushServerUrl() {
		if (appContext==null) {
			Logger.logError("[getPushServerUrl]error,mContext为null！");
			return null;
		}else{
			SharedPreferences sp = appContext.getSharedPreferences("hce_url_config",
					Context.MODE_PRIVATE);
			return sp.getString("pushServerUrl", "ssl://203.0.113.10:10008");

		}
	}
	
}
