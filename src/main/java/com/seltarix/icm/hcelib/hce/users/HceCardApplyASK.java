/*
 * Submits a cloud-card application. hceCardApply serializes an hceCardReq, logs it, and sends it
 * through TSMRequest.askServerData to the apply URL; the handler field receives the reply string.
 * The handler parses the reply as hceCardResp and turns RESPCODE into a callback. On success it
 * passes the whole raw reply to onSuccess, so the caller can read its own fields. The callback and
 * context are fields written at the start of each call and read when the reply arrives.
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
import com.seltarix.icm.hcelib.hce.bean.hceCardReq;
import com.seltarix.icm.hcelib.hce.bean.hceCardResp;
import com.seltarix.icm.hcelib.hce.json.TSMRequest;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.icmapp.HBApplication;

/**
 * 云卡申请	5.2
 */
public class HceCardApplyASK {

    private final static int USER_REGISTER = 1000;

    private Context mContext;

    private CallbackAggregation.DataCallBack callBack;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USER_REGISTER:
                    String result = (String) msg.obj;

                    LogWriter.getInstance().print("5.2云卡申请Resp的json串为：\n" + result);

                    // Empty replies use code 1, while parse and missing-code failures below use
                    // -2, so callers can tell them apart.
                    if (TextUtils.isEmpty(result)) {
                        callBack.onFailure(1, "服务端返回数据异常");
                        return;
                    }
                    Gson JSON = new Gson();
                    hceCardResp mHceCardResp = null;
                    try {
                        mHceCardResp = JSON.fromJson(result, hceCardResp.class);
                    } catch (Exception e) {
                        callBack.onFailure(-2, "服务端返回数据异常");
                        return;
                    }

                    // RESPCODE is checked for null first so the equals calls below do not throw;
                    // RESPREASON is checked for null where it is used.
                    String RESPCODE = mHceCardResp.getRESPCODE();
                    String RESPREASON = mHceCardResp.getRESPREASON();
                    if (RESPCODE == null) {
                        callBack.onFailure(-2, "服务端返回数据异常");
                        return;
                    }

                    // Code 106 is singled out only when RESPREASON contains CAM0102; a 106 with
                    // another reason falls through to the generic branch with code 0.
                    if (RESPCODE.equals("106") && RESPREASON != null && RESPREASON.contains("CAM0102")) {
                        callBack.onFailure(106, "服务端返回数据异常,respCode=" + mHceCardResp.getRESPCODE());
                        return;
                    }

                    // Mapping by example: "100" gives onSuccess(result), "107" gives onFailure(1),
                    // "-1" gives onFailure(-1), and "105" gives onFailure(0); each failure message
                    // carries the code.
                    if (mHceCardResp.getRESPCODE().equals("100")) {
                        callBack.onSuccess(result);// 交易成功
                    } else if (mHceCardResp.getRESPCODE().equals("107")) {
                        callBack.onFailure(1, "服务端返回数据异常,respCode=" + mHceCardResp.getRESPCODE());
                    } else if (mHceCardResp.getRESPCODE().equals("-1")) {
                        callBack.onFailure(-1, "服务端返回数据异常,respCode=" + mHceCardResp.getRESPCODE());
                    } else {
                        callBack.onFailure(0, "服务端返回数据异常,respCode=" + mHceCardResp.getRESPCODE());
                    }
                    break;
            }
        }
    };

    public void hceCardApply(HBApplication mHBApplication, Context context, hceCardReq mHceCardReq, final CallbackAggregation.DataCallBack callback) {
        mContext = context;
        callBack = callback;

        final Gson gson = new Gson();
        final String params = gson.toJson(mHceCardReq);

        LogWriter.getInstance().print("5.2云卡申请Req的json串为:\n" + params);

        // A null context or empty JSON fails with code 12 before any request is made.
        if (mContext == null || TextUtils.isEmpty(params)) {
            callback.onFailure(12, "5.2云卡申请Req上送数据时，context为null或拼接Json串异常");
            return;
        }

        TSMRequest.askServerData(mContext, params, GlobalInfo.URL_HCE_APPLY, USER_REGISTER, handler);
    }
}
