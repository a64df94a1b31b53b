/*
 * Fetches a new offline top-up key and installs it. hceCardKey sends an hceCardKeyRequest to the
 * top-up key URL through TSMRequest.askServerData, and myHandler processes the reply. On RESPCODE
 * "100", the handler passes the response's RANDOM and LUK, plus an ATC read through
 * EDV3APPFactory, to EDV3APPFactory.UpdateQuanCunKey, and reports success only if that call
 * returns true. Off the main thread, hceCardKey prepares a looper, creates the handler on it, and
 * blocks in Looper.loop until the handler quits that looper after the reply, which makes the call
 * synchronous there.
 */
package com.seltarix.icm.hcelib.hce.users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.EDV3AppPack.EDV3APPFactory;
import com.seltarix.icm.hcelib.global.GlobalInfo;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.bean.hceCardKeyRequest;
import com.seltarix.icm.hcelib.hce.bean.hceCardKeyResp;
import com.seltarix.icm.hcelib.hce.json.TSMRequest;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.icmapp.HBApplication;

/**
 * 脱机圈存更新密钥
 */
public class HceCardKeyASK {

    /**
     * Created anew in each hceCardKey call on the calling thread's looper; myHandler reads it to
     * quit that looper.
     */
    private myHandler handler;

    private final static int USER_REGISTER = 1000;

    private Context mContext;
    private HBApplication mHBApplication;

    private CallbackAggregation.DataCallBack callBack;

    public void hceCardKey(HBApplication mHBApplication, Context context, hceCardKeyRequest mhceCardKeyRequest, final CallbackAggregation.DataCallBack callback) {
        mContext = context;
        this.mHBApplication = mHBApplication;
        callBack = callback;

        // A Handler needs a looper on its thread, so a worker thread gets one here before the
        // handler is built.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Looper.prepare();
        }

        handler = new myHandler();

        final Gson gson = new Gson();
        final String params = gson.toJson(mhceCardKeyRequest);

        LogWriter.getInstance().print("5.6脱机圈存密钥Req的json串为:\n" + params);

        // This return happens before Looper.loop, so bad input never leaves the calling thread
        // blocked.
        if (mContext == null || TextUtils.isEmpty(params)) {
            callback.onFailure(12, "上送数据时，context为null或拼接Json串异常");
            return;
        }

        TSMRequest.askServerData(mContext, params, GlobalInfo.URL_HCECARDQUANCUN, USER_REGISTER, handler);

        // Blocks the worker thread until handleMessage quits the looper; on the main thread the
        // call returns at once and the reply arrives later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Looper.loop();
        }
    }

    @SuppressLint("HandlerLeak")
    private class myHandler extends Handler {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USER_REGISTER:
                    hceCardKeyResp mHceCardKeyResp = null;
                    String result = (String) msg.obj;

                    LogWriter.getInstance().print("5.6脱机圈存密钥Resp的报文：\n" + result);

                    try {
                        mHceCardKeyResp = new Gson().fromJson(result, hceCardKeyResp.class);
                    } catch (Exception e) {
                        callBack.onFailure(1, "5.6圈存密钥下发数据格式异常");
                    }
                    if (mHceCardKeyResp != null && mHceCardKeyResp.getRESPCODE() != null
                            && mHceCardKeyResp.getRESPCODE().equals("100")) {
                        try {
                            // A false result from the key update gives code 1, while any exception
                            // from the update or from reading HCECARDKEYRESPONSE is reported with
                            // code 5.
                            if (EDV3APPFactory.UpdateQuanCunKey(
                                    mHBApplication,
                                    mContext,
                                    EDV3APPFactory.getQuancunUpdateATC(HBApplication.getInstance(), mContext),
                                    mHceCardKeyResp.getHCECARDKEYRESPONSE().getRANDOM(),
                                    mHceCardKeyResp.getHCECARDKEYRESPONSE().getLUK(), "01")) {
                                callBack.onSuccess("100");
                            } else
                                callBack.onFailure(1, "5.6圈存密钥处理有误");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.onFailure(5, "5.6圈存密钥处理时查询数据库字段错误");
                        }
                    } else
                        callBack.onFailure(1, "5.6圈存密钥Resp的respCode="
                                + (mHceCardKeyResp == null ? null : mHceCardKeyResp.getRESPCODE()));

                    // 结束本次请求所开启的消息循环
                    handler.removeCallbacks(Thread.currentThread());
                    // Quits the looper that loop() is blocking on; the main looper is left running.
                    if (handler.getLooper() != Looper.getMainLooper()) {
                        handler.getLooper().quit();
                    }
                    break;
            }
        }
    }
}
