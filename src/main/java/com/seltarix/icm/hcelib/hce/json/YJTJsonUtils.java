/*
 * Turns a filled JsonDataInfo into the JSON request string for each server call: user registration
 * and authentication, login, personalization, login authentication, card response result, air load
 * and its result, and credit key update. Every builder makes a reqHeaderInfo object with spID,
 * version and sequenceID, adds its own flat fields or nested objects, serializes with toString,
 * logs the string through LogWriter and returns it. The builders share no state and can be called
 * in any order, but the caller must set beforehand the JsonDataInfo fields each one reads.
 */
package com.seltarix.icm.hcelib.hce.json;

import com.seltarix.icm.hcelib.util.LogWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so it never needs an instance and keeps nothing between
 * calls.
 */
public class YJTJsonUtils {
    /*
     * 用户注册接口上送json格式
     * */
    public static String appendUserRegister(JsonDataInfo messeage)
    {
        // Stays "" unless every put succeeds; on a JSONException the catch only prints the stack
        // trace, and this empty string is logged and returned, so callers must treat "" as
        // failure.
        String jsonresult = "";
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject reqHeaderJsonObj = new JSONObject();
            // spID and version are final fields of JsonDataInfo, so only sequenceID in this header
            // varies from call to call.
            reqHeaderJsonObj.put("spID", messeage.spID);
            reqHeaderJsonObj.put("version",messeage.version);

            reqHeaderJsonObj.put("sequenceID",messeage.sequenceID);
            // org.json drops a key whose value is null, so any device field left unset in messeage
            // is absent from deviceInfo rather than sent as null.
            JSONObject deviceJsoObj = new JSONObject();
            deviceJsoObj.put("deviceManufacturer",messeage.deviceManufacturer);
            deviceJsoObj.put("deviceModel",messeage.deviceModel);
            deviceJsoObj.put("deviceProduct",messeage.deviceProduct);//设备的工业品牌名
            deviceJsoObj.put("deviceId",messeage.deviceId);
            deviceJsoObj.put("macAddress",messeage.macAddress);
            deviceJsoObj.put("imei", messeage.imei);
            deviceJsoObj.put("iccid", messeage.iccid);

            JSONObject appJsoObj = new JSONObject();
            appJsoObj.put("appName",messeage.appName);
            appJsoObj.put("appSignature",messeage.appSignature);
            appJsoObj.put("appVersion",messeage.appVersion);
            appJsoObj.put("osName", messeage.osName);
            appJsoObj.put("osVersion", messeage.osVersion);
            appJsoObj.put("osBuildNumber", messeage.osBuildNumber);

            // Resulting shape:
            // {"reqHeaderInfo":{spID,version,sequenceID},"deviceInfo":{...},"appInfo":{...}}, with
            // no clientId at registration.
            jsonObject.put("reqHeaderInfo", reqHeaderJsonObj);
            jsonObject.put("deviceInfo", deviceJsoObj);
            jsonObject.put("appInfo",appJsoObj);
            jsonresult = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logged even when jsonresult is empty, so a log entry with nothing after the colon marks
        // a failed build.
        LogWriter.getInstance().print("生成的用户注册请求json串为:\n"+jsonresult);
        return jsonresult;
    }

    /*
     * 用户认证接口上送json格式
     * */
    public static String appendUserAuthentication(JsonDataInfo messeage)
    {
        String jsonresult = "";
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject reqHeaderJsonObj = new JSONObject();
            reqHeaderJsonObj.put("spID", messeage.spID);
            reqHeaderJsonObj.put("version",messeage.version);
            reqHeaderJsonObj.put("sequenceID",messeage.sequenceID);
            JSONObject userJsoObj = new JSONObject();
            userJsoObj.put("clientId",messeage.clientId);
            userJsoObj.put("msisdn",messeage.msisdn);
            userJsoObj.put("username",messeage.username);
            // userIDType is an int, so this key is always present, as 0 when the caller never set
            // it, unlike the String fields that vanish when null.
            userJsoObj.put("userIDType",messeage.userIDType);//证件类型
            userJsoObj.put("userID",messeage.userID);
            // The field AID is sent under the lower-case key aid.
            userJsoObj.put("aid",messeage.AID);
            userJsoObj.put("appVersion",messeage.appVersion);
            userJsoObj.put("serviceType",messeage.serviceType);
            // userInfo nests all user fields, whereas the login-style builders below put clientId
            // at the top level instead.
            jsonObject.put("reqHeaderInfo", reqHeaderJsonObj);
            jsonObject.put("userInfo",userJsoObj);

            jsonresult = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogWriter.getInstance().print("生成的用户认证接口上送json串为:\n"+jsonresult);
        return jsonresult;
    }

    /*
     * 登录请求、个人化数据或消费密钥更新json格式
     * */
    public static String appendJsonMyLogin(JsonDataInfo messeage)
    {
        String jsonresult = "";
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject reqHeaderJsonObj = new JSONObject();
            reqHeaderJsonObj.put("spID", messeage.spID);
            reqHeaderJsonObj.put("version",messeage.version);

            reqHeaderJsonObj.put("sequenceID",messeage.sequenceID);
            jsonObject.put("reqHeaderInfo", reqHeaderJsonObj);
            // The body is only the header plus clientId, e.g.
            // {"reqHeaderInfo":{...},"clientId":"c1"} when clientId is "c1".
            jsonObject.put("clientId",messeage.clientId);
            jsonresult = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的登录请求、个人化数据或消费密钥更新json串为:\n"+jsonresult);
        return jsonresult;
    }

    /*
     * 登录请求、个人化数据或消费密钥更新json格式
     * */
    public static String appendJsonPersonal(JsonDataInfo messeage)
    {
        // Same header and clientId as appendJsonMyLogin, plus deviceVersion and deviceSuppliers,
        // which carry their JsonDataInfo defaults unless overwritten.
        String jsonresult = "";
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject reqHeaderJsonObj = new JSONObject();
            reqHeaderJsonObj.put("spID", messeage.spID);
            reqHeaderJsonObj.put("version",messeage.version);
            reqHeaderJsonObj.put("sequenceID",messeage.sequenceID);
            jsonObject.put("reqHeaderInfo", reqHeaderJsonObj);
            jsonObject.put("clientId",messeage.clientId);
            jsonObject.put("deviceVersion",messeage.deviceVersion);
            jsonObject.put("deviceSuppliers",messeage.deviceSuppliers);
            jsonresult = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的登录请求、个人化数据或消费密钥更新json串为:\n"+jsonresult);
        return jsonresult;
    }

    /*
     * 登录认证请求json格式
     * */
    public static String appendMyLoginAuthentication(JsonDataInfo messeage)
    {
        String jsonresult = "";
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject reqHeaderJsonObj = new JSONObject();
            reqHeaderJsonObj.put("spID", messeage.spID);
            reqHeaderJsonObj.put("version",messeage.version);
            reqHeaderJsonObj.put("sequenceID",messeage.sequenceID);
            jsonObject.put("reqHeaderInfo", reqHeaderJsonObj);
            jsonObject.put("clientId",messeage.clientId);
            // sigData is copied as given; nothing here computes or checks it, so the caller must
            // fill it before calling.
            jsonObject.put("sigData",messeage.sigData);
            jsonresult = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的登录认证请求上送json串为:\n"+jsonresult);
        return jsonresult;
    }

    /*
     * 卡片响应结果通知json格式
     * */
    public static String appendCardRespondResultInform(JsonDataInfo messeage)
    {
        String jsonresult = "";
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject reqHeaderJsonObj = new JSONObject();
            reqHeaderJsonObj.put("spID", messeage.spID);
            reqHeaderJsonObj.put("version",messeage.version);
            reqHeaderJsonObj.put("sequenceID",messeage.sequenceID);
            jsonObject.put("reqHeaderInfo", reqHeaderJsonObj);
            jsonObject.put("clientId",messeage.clientId);
            jsonObject.put("cardSerial",messeage.cardSerial);
            // This body-level sequenceID comes from sequenceIDPersonal while the header's comes
            // from sequenceID, so the two can differ; if sequenceIDPersonal is null the body key
            // is omitted.
            jsonObject.put("sequenceID",messeage.sequenceIDPersonal);
            jsonObject.put("apduIndex",messeage.apduIndex);
            // The field RAPDU goes out under the lower-case key rapdu.
            jsonObject.put("rapdu", messeage.RAPDU);
            jsonObject.put("result", messeage.result);
            // deviceSuppliers and deviceVersion are sent here too, with their defaults unless the
            // caller changed them.
            jsonObject.put("deviceSuppliers", messeage.deviceSuppliers);
            jsonObject.put("deviceVersion", messeage.deviceVersion);
            jsonresult = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的卡片响应结果通知请求json串为:\n"+jsonresult);
        return jsonresult;
    }

    /*
     * 空中圈存json格式
     * */
    public static String appendAirECLOAD(JsonDataInfo messeage)
    {
        String jsonresult = "";
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject reqHeaderJsonObj = new JSONObject();
            reqHeaderJsonObj.put("spID", messeage.spID);
            reqHeaderJsonObj.put("version",messeage.version);

            reqHeaderJsonObj.put("sequenceID",messeage.sequenceID);
            // Here userInfo holds only clientId; the identity fields are not repeated.
            JSONObject userJsoObj = new JSONObject();
            userJsoObj.put("clientId",messeage.clientId);
            // params keys reuse the upper-case field names exactly; all are Strings, so any left
            // null are omitted, and amounts and counters go out as text, not numbers.
            JSONObject paramsJsonObj = new JSONObject();
            paramsJsonObj.put("DEAL_TYPE",messeage.DEAL_TYPE);
            paramsJsonObj.put("APPLY_TYPE",messeage.APPLY_TYPE);
            paramsJsonObj.put("CARD_TYPE",messeage.CARD_TYPE);
            paramsJsonObj.put("CARD_SERIAL",messeage.CARD_SERIAL);
            paramsJsonObj.put("WALLET_TYPE",messeage.WALLET_TYPE);//钱包类型
            paramsJsonObj.put("TRANS_BEGIN_AMOUNT",messeage.TRANS_BEGIN_AMOUNT);
            paramsJsonObj.put("TRANS_AMOUNT", messeage.TRANS_AMOUNT);
            paramsJsonObj.put("CONSUME_TIMES", messeage.CONSUME_TIMES);
            paramsJsonObj.put("RECHARGE_TIMES", messeage.RECHARGE_TIMES);
            paramsJsonObj.put("TRANS_DATE", messeage.TRANS_DATE);
            paramsJsonObj.put("PRN", messeage.PRN);
            paramsJsonObj.put("MAC1",messeage.MAC1);
            paramsJsonObj.put("SSN",messeage.SSN);

            jsonObject.put("reqHeaderInfo", reqHeaderJsonObj);
            jsonObject.put("userInfo",userJsoObj);
            jsonObject.put("params", paramsJsonObj);
            jsonresult = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogWriter.getInstance().print("生成的空中圈存请求json串为:\n"+jsonresult);
        return jsonresult;
    }

    /*
     * 空中圈存结果通知json格式
     * */
    public static String appendAirECLOADResultInform(JsonDataInfo messeage)
    {
        String jsonresult = "";
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject reqHeaderJsonObj = new JSONObject();
            reqHeaderJsonObj.put("spID", messeage.spID);
            reqHeaderJsonObj.put("version",messeage.version);
            reqHeaderJsonObj.put("sequenceID",messeage.sequenceID);
            jsonObject.put("reqHeaderInfo", reqHeaderJsonObj);

            // Unlike appendAirECLOAD, this result notice puts clientId and the order fields flat
            // in the body with camel-case keys, not under userInfo or params.
            jsonObject.put("clientId",messeage.clientId);
            jsonObject.put("appVersion",messeage.appVersion);
            jsonObject.put("macAddress",messeage.macAddress);
            jsonObject.put("tradeNum",messeage.tradeNum);//订单流水号
            jsonObject.put("cardNum",messeage.cardNum);//卡号
            jsonObject.put("transDate",messeage.transDate);//交易时间
            jsonObject.put("transAmount",messeage.transAmount);//交易金额
            jsonObject.put("orderStatus",messeage.orderStatus);//订单处理结果
            jsonObject.put("orderDesc",messeage.orderDesc);//订单描述

            jsonresult = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的空中圈存结果通知请求json串为:\n"+jsonresult);
        return jsonresult;
    }

    //圈存密钥更新请求json格式
    public static String appendUpdateCreditKeys(JsonDataInfo messeage)
    {
        String jsonresult = "";
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject reqHeaderJsonObj = new JSONObject();
            reqHeaderJsonObj.put("spID", messeage.spID);
            reqHeaderJsonObj.put("version",messeage.version);

            reqHeaderJsonObj.put("sequenceID",messeage.sequenceID);

            jsonObject.put("reqHeaderInfo", reqHeaderJsonObj);
            jsonObject.put("clientId",messeage.clientId);
            // The ATC field is sent under the lower-case key atc; as a String it is omitted if
            // null.
            jsonObject.put("atc",messeage.ATC);

            jsonresult = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的圈存密钥更新请求json串为:\n"+jsonresult);
        return jsonresult;
    }

}
