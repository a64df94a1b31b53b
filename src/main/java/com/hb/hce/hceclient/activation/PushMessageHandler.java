/*
 * Handles one remote-management push notification on its own thread. It checks that the client is
 * initialized, parses the JSON payload, takes a message id from the Base64 notice, asks the remote
 * management server for the content behind it, and passes the response to the matching
 * ResponseHandler method. Every check that fails logs and ends the thread with no further action.
 * A Thread can be started only once, so each message needs its own instance holding the context
 * and raw payload.
 */
package com.hb.hce.hceclient.activation;

import android.content.Context;
import android.text.TextUtils;

import org.bouncycastle.util.encoders.Base64;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hb.http.HttpResult;
import com.hb.hce.bean.HCEHandlePushRequest;
import com.hb.hce.bean.HCEPushMsgResponse;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.http.HttpRequestSender;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.Logger;

import java.util.Arrays;

class PushMessageHandler extends Thread {

    private final Context context;
    private final String pushMessage;

    PushMessageHandler(Context context, String pushMessagePayload) {
        this.context = context;
        this.pushMessage = pushMessagePayload;
    }

    @Override
    public void run() {
        // The outer try catches any exception, including malformed server JSON, and logs it
        // instead of letting it leave the thread.
        try {
            if (context == null || TextUtils.isEmpty(pushMessage)) {
                Logger.logError("[handlePushMsg]无法处理的推送消息:" + pushMessage);
                return;
            }

            HCEClientImpl hceCli = HCEClientImpl.getInstance(context);
            // Without initialization there is no stored library id or server configuration to
            // build the request from.
            if (!hceCli.isInitialized()) {
                Logger.logInfo("[handlePushMsg]HCE LIB库未初始化，不能进行后续操作!");
                return;
            }
            Logger.logInfo("[handlePushMsg]收到推送通知:" + pushMessage);

            final String hceLibId = HceConfigDao.getHceLibId(context);
            // The library id is read once here for use in the request; this also catches an empty
            // value read after the initialization check.
            if (TextUtils.isEmpty(hceLibId)) {
                Logger.logInfo("[handlePushMsg]hceLibId为空！！！");
                return;
            }
            HCEPushMsgResponse pushJsonEntity = null;
            try {
                pushJsonEntity = new Gson().fromJson(pushMessage, HCEPushMsgResponse.class);
            } catch (Exception e) {
                Logger.logError("[handlePushMsg]解析推送消息json异常", e);
                return;
            }
            if (pushJsonEntity == null) {
                Logger.logError("[handlePushMsg]解析推送消息json异常");
                return;
            }
            // After this check, the code reads pushJsonEntity.rnsMsg.RNS_Msg directly.
            if (!pushJsonEntity.validateData()) {
                Logger.logError("[handlePushMsg]解析推送消息json存在空值");
                return;
            }
            byte[] receivedData = Base64.decode(pushJsonEntity.rnsMsg.RNS_Msg);
            // Only exactly 54 decoded bytes are accepted; any other length, such as 53 or 55, or a
            // null result, is logged in hex and dropped.
            if (receivedData == null || receivedData.length != 54) {
                Logger.logInfo("[handlePushMsg]收到推送通知消息格式有误(base64 hex):" + HandleData.bytesToHexString1(receivedData));
                return;
            }
            // 54-byte notice: 14-byte message id, then a 32-byte and an 8-byte field
            byte[] msgIdBytes = Arrays.copyOfRange(receivedData, 0, 14);
            byte[] opasBytes = Arrays.copyOfRange(receivedData, 14, 46);
            byte[] opc = Arrays.copyOfRange(receivedData, 46, 54);
            // The target URL comes from stored configuration, not from the push message itself.
            String rmsrvrUrl = HceConfigDao.getConfigValue(context, "unionpay_remoteManagementUrl");
            if (TextUtils.isEmpty(rmsrvrUrl)) {
                Logger.logInfo("[handlePushMsg]remoteManagementUrl为空");
                return;
            }

            HCEHandlePushRequest requestEntity = new HCEHandlePushRequest();
            requestEntity.cardRMSessionSetup = new HCEHandlePushRequest.CardRMSessionSetup();
            // The 14 id bytes become a String in the platform default charset; the request carries
            // only this id and the library id.
            requestEntity.cardRMSessionSetup.RNS_MsgID = new String(msgIdBytes);
            requestEntity.cardRMSessionSetup.HCELIB_ID = hceLibId;
            // Blocks until the server answers, which works here because run executes on this
            // separate thread rather than the caller's.
            HttpResult httpRes = HttpRequestSender.postSync(rmsrvrUrl, new Gson().toJson(requestEntity));
            if (!httpRes.isSuccess()) {
                Logger.logInfo("[handlePushMsg]请求推送实际数据失败");
                return;
            }
            String httpContent = httpRes.getBody("utf-8");
            // A body that cannot be parsed, or is not a JSON object, throws here and ends in the
            // outer catch.
            JsonObject jResp = new JsonParser().parse(httpContent).getAsJsonObject();
            // Keys are checked in this order and only the first one present is handled; a response
            // with none of them is ignored.
            if (jResp.has("unionpayCardProfile")) {
                ResponseHandler.handleCardParamResponse(context, httpContent);

            } else if (jResp.has("unionpayCardLimitedUseKeys")) {
                ResponseHandler.handleLukResponse(context, httpContent);

            } else if (jResp.has("unionpayCardRemoteWipeLUKs")) {
                ResponseHandler.handleLukDeleteResponse(context, httpContent);

            } else if (jResp.has("unionpayCardUpdateParameters")) {
                ResponseHandler.handleRiskParamUpdateResponse(context, httpContent);

            } else if (jResp.has("unionpayCardSuspendCards")) {
                ResponseHandler.handleHceCardPauseResponse(context, httpContent);

            } else if (jResp.has("unionpayCardResumeCards")) {
                ResponseHandler.handleHceCardResumeResponse(context, httpContent);

            } else if (jResp.has("unionpayCardRemoteWipePaymentCards")) {
                ResponseHandler.handleHceCardDeleteResponse(context, httpContent);

            } else if (jResp.has("unionpayCardResetClient")) {
                ResponseHandler.handleHceLibResetResponse(context, httpContent);

            } else if (jResp.has("hceLibraryCheck")) {
                ResponseHandler.handleHceLibCheckResponse(context, httpContent);
            } else if (jResp.has("hceCardUpdateResponse")) {
                ResponseHandler.handleHceCardUpdateResponse(context, httpContent);
            }
        } catch (Exception e) {
            Logger.logError("[接收推送消息]异常", e);
        }
    }

}
