/*
 * Gives one shared entry point for the card opening requests. Each method builds a new request
 * object for that call and passes its arguments through unchanged. Results come back only through
 * the given callback.
 */
package com.seltarix.icm.hcelib.hce;

import android.content.Context;

import com.seltarix.icm.hcelib.hce.bean.hceCardActivationReq;
import com.seltarix.icm.hcelib.hce.bean.hceCardReq;
import com.seltarix.icm.hcelib.hce.users.HceActivationASK;
import com.seltarix.icm.hcelib.hce.users.HceCardActivationASK;
import com.seltarix.icm.hcelib.hce.users.HceCardApplyASK;
import com.seltarix.icm.icmapp.HBApplication;

/**
 * 云卡开卡接口：短信验证码、云卡申请、开卡结果上送
 */
public class YJTHCEImpl {
	private static YJTHCEImpl instance;

	/**
	 * Synchronized, so threads calling this at the same time for the first time still end up
	 * sharing a single instance.
	 */
	public static synchronized YJTHCEImpl getInstance() {
		if (instance == null) {
			instance = new YJTHCEImpl();
		}
		return instance;
	}

	/**
	 * params is passed to HceActivationASK as a ready string, without any checking here.
	 */
	public void hceActivation(Context context, String params, CallbackAggregation.DataCallBack callBack) {
		new HceActivationASK().hceActivation(context, params, callBack);
	}

	public void hceCardApply(HBApplication application, Context context, hceCardReq info,
			CallbackAggregation.DataCallBack callBack) {
		// The application object is passed on as well, unlike the other two requests.
		new HceCardApplyASK().hceCardApply(application, context, info, callBack);
	}

	public void hceCardActivation(Context context, hceCardActivationReq info, CallbackAggregation.DataCallBack callBack) {
		new HceCardActivationASK().hceCardActivation(context, info, callBack);
	}
}
