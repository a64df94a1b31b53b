/*
 * Posts a JSON body through the shared AsyncHttpHelper and turns the asynchronous outcome into
 * exactly one Handler message whose what is the caller's code.
 */
package com.seltarix.icm.hcelib.hce.json;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.TextHttpResponseHandler;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;

import cz.msebera.android.httpclient.Header;

/**
 * 云卡服务请求：POST JSON，应答原文（失败时为null）以msg.obj交给handler的what消息
 */
public class TSMRequest {

	public static void askServerData(Context context, String json, String url, final int what, final Handler handler) {
		AsyncHttpHelper.getInstance().post(context, url, json, new TextHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The response text is forwarded as is; any parsing is left to the handler.
				handler.sendMessage(handler.obtainMessage(what, responseString));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failure sends the same what with a null obj, so receivers must null-check
				// msg.obj to tell failure from success; the status code and error body are
				// dropped.
				handler.sendMessage(handler.obtainMessage(what, null));
			}
		});
	}
}
