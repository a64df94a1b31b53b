/*
 * Turns the HTTP reply to a trade-log request into one call on the given TradeLogCallback,
 * carrying an HCEError and the trade log or null. Transport failures are mapped through
 * HttpRequestSender, while a received body is parsed with Gson and counts as success only when
 * respCode is 100.
 */
package com.hb.hce.hceclient.activation;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hb.hce.bean.HCETradeLogResponse;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.http.HttpRequestSender;
import com.hb.hce.util.Logger;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 交易记录同步处理器
 */
class TradeLogResponseHandler extends TextHttpResponseHandler {
    /** 交易记录的回调接口 */
    private final HCEClient.TradeLogCallback callback;

    /** 交易记录同步处理器 */
    TradeLogResponseHandler(HCEClient.TradeLogCallback callback) {
        super();
        this.callback = callback;
    }

    @Override public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Logger.logError(throwable);
        // Failure paths pass null as the log, so the callback should check the error before
        // reading it.
        this.callback.onTradeLogReceived(HttpRequestSender.toHceError(statusCode, throwable), null);
    }

    @Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Logger.logInfo("交易记录的下行报文是：" + responseString);
        try {
            Gson gson = new Gson();
            HCETradeLogResponse hceTradeLogResponse = gson.fromJson(responseString, HCETradeLogResponse.class);
            // Gson returns null for an empty body, and any code other than 100 (for example 200)
            // yields ERROR_GENERAL with no log.
            if (hceTradeLogResponse != null && hceTradeLogResponse.respCode == 100) {
                // 说明请求交易记录访问网络成功了
                Logger.logInfo("交易记录访问网络获取数据成功了！！！");
                this.callback.onTradeLogReceived(HCEError.ERROR_NONE, hceTradeLogResponse.hceTradeLog);
            } else {
                this.callback.onTradeLogReceived(HCEError.ERROR_GENERAL, null);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Logger.logError(e);
            this.callback.onTradeLogReceived(HCEError.ERROR_PARSE_RESPONSE_DATA, null);
        }
    }
}
