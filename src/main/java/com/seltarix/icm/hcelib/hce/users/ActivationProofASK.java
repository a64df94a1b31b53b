/*
 * Sends a push-message receipt confirmation to the activation-proof endpoint and turns the HTTP
 * reply into one DataCallBack result. activationProof serializes the request with Gson and keeps
 * its RNS_MsgID. It then posts the JSON through AsyncHttpHelper to GlobalInfo.URL_activationProof
 * with the library ID appended. The response handler parses the body twice: first as a loose Map
 * to spot a token error in RETCODE, then as activationProofResp to read respCode. On success the
 * stored message ID is handed back, so the caller learns which push was confirmed.
 */
package com.seltarix.icm.hcelib.hce.users;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.global.GlobalInfo;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.bean.PushMessageConfirmReq;
import com.seltarix.icm.hcelib.hce.bean.activationProofResp;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

/**
 * 6.3 推送消息接收确认
 */
public class ActivationProofASK {

    protected final String TAG = "ActivationProofASK";

    /**
     * Set from the request before posting and read in onSuccess; a second call on the same
     * instance before the reply arrives replaces it, so the earlier reply would report the newer
     * ID.
     */
    private String RNS_MsgID;
    private Context mContext;

    public void activationProof(HBApplication mHBApplication, Context context, PushMessageConfirmReq mPushMessageConfirmReq, final CallbackAggregation.DataCallBack callback) {
        mContext = context;
        RNS_MsgID = mPushMessageConfirmReq.getActivationProof().getRNS_MsgID();
        final Gson gson = new Gson();
        final String params = gson.toJson(mPushMessageConfirmReq);

        Log.d("PostProc Push Message", "6.3 push message post proc confirmation reqeust: " + params);

        // Checked after serialization; a null context or empty JSON fails with code 12 and no HTTP
        // request is sent.
        if (mContext == null || TextUtils.isEmpty(params)) {
            callback.onFailure(12, "上送数据时，context为null或拼接Json串异常");
            return;
        }

        AsyncHttpHelper.getInstance().post(mContext, GlobalInfo.URL_activationProof + "/" + HBApplication.getLibID(),
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String result = new String(responseBody);
                        Log.d(TAG, "send  process message confirmation onSuccess=result---->" + result);

                        Gson gson = new Gson();
                        //json解析
                        Map map = null;
                        try {
                            // A body that is not a JSON object leaves map null, which skips the
                            // token check and falls through to the typed parse below.
                            map = gson.fromJson(result, Map.class);
                        } catch (Exception e) {
                            Log.e(TAG, "6.3消息接收确认响应不是JSON对象");
                        }
                        String respCode = map == null ? null : (String) map.get("RETCODE");
                        // This RETCODE value is reported as an invalid token with code 404 before
                        // the typed parse; a missing or different RETCODE continues.
                        if (respCode != null && respCode.equals("FFFFFFF")) {
                            callback.onFailure(404, "Token is invalid");
                            return;
                        }

                        Log.d(TAG, "6.3消息接收确认响应报文：" + result);
                        activationProofResp mActivationProofResp = null;
                        try {
                            mActivationProofResp = new Gson().fromJson(result, activationProofResp.class);
                        } catch (Exception e) {
                            Log.e(TAG, "6.3消息接收确认响应数据格式异常，无法解析");
                            callback.onFailure(1, "6.3消息接收确认Resp数据格式异常，无法解析");
                            return;
                        }
                        // Gson returns null for an empty body rather than throwing, so that case
                        // needs its own check.
                        if (mActivationProofResp == null) {
                            callback.onFailure(1, "6.3消息接收确认Resp数据格式异常，无法解析");
                            return;
                        }
                        // Only respCode "100" counts as success; for example "100" gives
                        // onSuccess(RNS_MsgID), while "200" gives onFailure(1, "...respCode=200").
                        if ("100".equals(mActivationProofResp.getRespCode()))
                            callback.onSuccess(RNS_MsgID);
                        else
                            callback.onFailure(1, "6.3消息接收确认Resp的respCode=" + mActivationProofResp.getRespCode());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // 网络异常时可能没有响应体
                        String result = responseBody == null ? "" : new String(responseBody);
                        Log.e(TAG, "askServerData onFailure=result---->" + result);
                        // Every transport or HTTP-error failure maps to code 500, whatever
                        // statusCode was.
                        callback.onFailure(500, "服务器处理异常");
                    }
                });
    }

}
