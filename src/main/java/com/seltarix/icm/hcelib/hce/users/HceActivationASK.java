/*
 * Requests an SMS verification code. hceActivation forwards the caller's prepared JSON to
 * TSMRequest.askServerData with the SMS-code URL, and the reply comes back as a Message to the
 * handler field. The handler parses the reply as SMSVCodeRsp and reports success only for status
 * "200", passing on the server's message text. The callback is kept in a field between the two
 * steps, so each instance should carry one request at a time.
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
import com.seltarix.icm.hcelib.hce.json.TSMRequest;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.icmapp.entity.resp.SMSVCodeRsp;

/**
 * 请求发送短信验证码
 */
public class HceActivationASK {

    /**
     * What-code passed to askServerData and matched in handleMessage to recognise the reply.
     */
    private final static int USER_REGISTER = 1000;

    private Context mContext;

    private CallbackAggregation.DataCallBack callBack;

    /**
     * Built with the no-argument constructor, so replies are handled on the looper of the thread
     * that created this object.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USER_REGISTER:
                    String result = (String) msg.obj;

                    LogWriter.getInstance().print("请求验证码服务器的返回报文：\n" + result);

                    if (TextUtils.isEmpty(result)) {
                        callBack.onFailure(1, "服务端返回数据异常");
                        return;
                    }
                    SMSVCodeRsp mSMSVCodeRsp = null;
                    try {
                        Gson gson = new Gson();
                        mSMSVCodeRsp = gson.fromJson(result, SMSVCodeRsp.class);
                    } catch (Exception e) {
                        // Parse failures and non-200 statuses both return the raw reply text as
                        // the failure message, with code 1.
                        callBack.onFailure(1, result);
                        return;
                    }
                    if (mSMSVCodeRsp != null && "200".equals(mSMSVCodeRsp.getStatus())) {
                        callBack.onSuccess(mSMSVCodeRsp.getMsg());// 请求成功
                    } else {
                        callBack.onFailure(1, result);
                    }
                    break;
            }
        }
    };

    public void hceActivation(Context context, String params, final CallbackAggregation.DataCallBack callback) {
        mContext = context;
        callBack = callback;

        if (mContext == null || TextUtils.isEmpty(params)) {
            callback.onFailure(12, "上送数据时，context为null或拼接Json串异常");
            return;
        }

        TSMRequest.askServerData(mContext, params, GlobalInfo.URL_HCE_SendSMCode, USER_REGISTER, handler);
    }
}
