/*
 * Activates a cloud card. hceCardActivation serializes an hceCardActivationReq with Gson, logs it,
 * and passes it to TSMRequest.askServerData for the activation URL, with handler as the reply
 * target. The handler reads the reply string from msg.obj, parses it as hceCardActivationResp, and
 * maps RESPCODE "100" to onSuccess and anything else to onFailure with code 1. The callback sits
 * in a field set just before the request, so a second call before the reply replaces it.
 */
package com.seltarix.icm.hcelib.hce.users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.global.GlobalInfo;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.bean.hceCardActivationReq;
import com.seltarix.icm.hcelib.hce.bean.hceCardActivationResp;
import com.seltarix.icm.hcelib.hce.json.TSMRequest;
import com.seltarix.icm.hcelib.util.LogWriter;

/**
 * 云卡激活	5.3 			URL_HCE_ACTIVATION
 */
public class HceCardActivationASK {

    private final static int USER_REGISTER = 1000;

    private Context mContext;

    private CallbackAggregation.DataCallBack callBack;

    /**
     * Bound to the looper of the thread that created the instance; messages with any other what
     * value are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USER_REGISTER:
                    String result = (String) msg.obj;

                    LogWriter.getInstance().print("5.3云卡激活的返回报文：\n" + result);

                    // A null or empty reply fails with code 1 before any parsing.
                    if (TextUtils.isEmpty(result)) {
                        callBack.onFailure(1, "服务端返回数据异常");
                        return;
                    }
                    Gson JSON = new Gson();
                    // Malformed JSON is reported through the failure callback.
                    hceCardActivationResp mHceCardActivationResp;
                    try {
                        mHceCardActivationResp = JSON.fromJson(result, hceCardActivationResp.class);
                    } catch (Exception e) {
                        callBack.onFailure(1, "服务端返回数据异常");
                        return;
                    }
                    // A null parse result, a missing RESPCODE or any code other than "100" all end
                    // in the same failure message.
                    if (mHceCardActivationResp != null && "100".equals(mHceCardActivationResp.getRESPCODE())) {
                        callBack.onSuccess("成功");// 交易成功
                    } else {
                        callBack.onFailure(1, "服务端返回服务端返回消息流水号或状态编码或result或HCE用户ID或动态密钥为空");
                    }
                    break;
            }
        }
    };

    public void hceCardActivation(Context context, hceCardActivationReq mhceCardActivationReq, final CallbackAggregation.DataCallBack callback) {
        mContext = context;
        callBack = callback;

        final Gson gson = new Gson();
        final String params = gson.toJson(mhceCardActivationReq);

        LogWriter.getInstance().print("5.3云卡应用激活Req的json串为:\n" + params);

        // A null context or empty JSON fails with code 12 and nothing is sent.
        if (mContext == null || TextUtils.isEmpty(params)) {
            callback.onFailure(12, "5.3云卡应用激活Req:context为null或拼接Json串异常");
            return;
        }

        TSMRequest.askServerData(mContext, params, GlobalInfo.URL_HCE_ACTIVATION, USER_REGISTER, handler);
    }
}
