/*
 * Declares the callback through which card requests report either a result string or an error code
 * and message.
 */
package com.seltarix.icm.hcelib.hce;

/**
 * 云卡接口回调
 */
public class CallbackAggregation {

	public interface DataCallBack {
		void onSuccess(String result);

		void onFailure(int errorCode, String errorMsg);
	}
}
