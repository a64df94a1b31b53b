/*
 * Sends a trade-log query for one token PAN and time range, filled with the stored hceLibId and
 * the device user id, as Gson JSON to ApiUrls.tradeLogUrl through postJson. The reply reaches the
 * callback through TradeLogResponseHandler.
 */
package com.hb.hce.hceclient.activation;

import android.content.Context;

import com.google.gson.Gson;
import com.hb.hce.bean.HCETradeLogRequest;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.http.ApiUrls;
import com.hb.hce.http.HttpRequestSender;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.Logger;

/** 交易记录客户端 */
public class TradeLogClient {
    /** 发送交易记录请求 */
    public static void sendTradeLogRequest(Context context, String tokenPan, String startTime, String endTime,
                                           HCEClient.TradeLogCallback callback) {
        try {
            HCETradeLogRequest hceTradeLogRequest = new HCETradeLogRequest();
            hceTradeLogRequest.hceTradeLogRequest = new HCETradeLogRequest.HCETradeLogRequestObj();
            hceTradeLogRequest.hceTradeLogRequest.hceLibId = HceConfigDao.getHceLibId(context);
            hceTradeLogRequest.hceTradeLogRequest.userId = DeviceInfo2.getUserId(context);
            hceTradeLogRequest.hceTradeLogRequest.startTime = startTime;
            hceTradeLogRequest.hceTradeLogRequest.endTime = endTime;
            hceTradeLogRequest.hceTradeLogRequest.tokenPan = tokenPan;

            Gson gson = new Gson();
            String jsonStr = gson.toJson(hceTradeLogRequest);

            Logger.logInfo("交易记录的访问服务端的地址是：" + ApiUrls.tradeLogUrl);
            Logger.logInfo("交易记录的访问服务端的地址1是：http://203.0.113.10:8080/hceclient/request_trade_log.jsp");

            // The callback is handed to TradeLogResponseHandler here; this method returns nothing
            // and does not call the callback itself.
            HttpRequestSender.postJson(context, ApiUrls.tradeLogUrl, jsonStr, new TradeLogResponseHandler(callback));
        } catch (Exception e) {
            // An exception while building or sending the request is only logged, so the callback
            // is never invoked from this method.
            e.printStackTrace();
            Logger.logError(e);
        }
    }
}
