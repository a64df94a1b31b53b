/*
 * Cancels a cloud card. hceCardDeleteASK serializes an hceCardDeleteRequest, logs it, and sends it
 * via TSMRequest.askServerData to the cancel URL; handler receives the reply. The reply is parsed
 * as hceCardActivationResp, and its RESPCODE and RESPREASON select either a plain success string
 * or one of several failure codes. Parsing and the whole branch chain sit inside one try, so any
 * exception thrown while reading the response is reported as a generic failure with code 1.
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
import com.seltarix.icm.hcelib.hce.bean.hceCardActivationResp;
import com.seltarix.icm.hcelib.hce.bean.hceCardDeleteRequest;
import com.seltarix.icm.hcelib.hce.json.TSMRequest;
import com.seltarix.icm.hcelib.util.LogWriter;

/**
 * 5.5云卡注销
 */
public class HceCardDeleteASK {

    private final static int USER_REGISTER = 1000;

    private Context mContext;

    private CallbackAggregation.DataCallBack callBack;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USER_REGISTER:
                    String result = (String) msg.obj;

                    LogWriter.getInstance().print("5.5云卡注销的的返回报文：\n" + result);

                    // Checked before the try, so an empty reply gets its own message rather than
                    // the parse-error path.
                    if (TextUtils.isEmpty(result)) {
                        callBack.onFailure(1, "服务端返回数据异常");
                        return;
                    }
                    Gson JSON = new Gson();
                    try {
                        hceCardActivationResp mhceCardActivationResp = JSON.fromJson(result, hceCardActivationResp.class);
                        // Order of checks: "100" succeeds; "103" means the app-side cancel feature
                        // is off; "106" with reason HCE0510 is also reported as 103, with a
                        // retry-later message; anything else gets code 1.
                        if (mhceCardActivationResp != null && mhceCardActivationResp.getRESPCODE() != null
                                && mhceCardActivationResp.getRESPCODE().equals("100")) {
                            callBack.onSuccess("成功");// 交易成功
                        } else if (mhceCardActivationResp.getRESPCODE().equals("103")) {
                            callBack.onFailure(103, "App注销云卡功能未启用");
                        } else if (mhceCardActivationResp.getRESPCODE().equals("106") &&
                                mhceCardActivationResp.getRESPREASON().equals("HCE0510")) {
                            // 销卡失败，支付宝订单未完成，请在24小时后重试
                            callBack.onFailure(103, "销卡失败，支付宝订单未完成，请在24小时后重试");
                        } else {
                            // 服务端返回服务端返回消息流水号或状态编码或result或HCE用户ID或动态密钥为空
                            callBack.onFailure(1, "服务端返回服务端返回消息流水号或状态编码或result或HCE用户ID或动态密钥为空");
                        }
                    } catch (Exception e) {
                        // Catches JSON syntax errors and any exception from the field reads above,
                        // all with code 1.
                        callBack.onFailure(1, "服务端返回数据异常");
                    }
                    break;
            }
        }
    };

    public void hceCardDeleteASK(Context context, hceCardDeleteRequest mhceCardDeleteRequest, final CallbackAggregation.DataCallBack callback) {
        mContext = context;
        callBack = callback;

        final Gson gson = new Gson();
        final String params = gson.toJson(mhceCardDeleteRequest);

        LogWriter.getInstance().print("5.5云卡注销的json串为:\n" + params);

        // Code 12 marks input errors found before anything is sent.
        if (mContext == null || TextUtils.isEmpty(params)) {
            callback.onFailure(12, "5.5云卡注销的Req:context为null或拼接Json串异常");
            return;
        }

        TSMRequest.askServerData(mContext, params, GlobalInfo.URL_HCE_CARDCANCEL, USER_REGISTER, handler);
    }
}
