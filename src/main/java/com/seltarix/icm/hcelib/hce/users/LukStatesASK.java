/*
 * Sends a LUK consumption notice to the HCE server and reports the outcome through a DataCallBack.
 * lukStatesASK serializes the LukConsumeArryObj with Gson, checks the context and JSON, then hands
 * the body, the USER_REGISTER code and the handler to TSMRequest.askServerData. The handler
 * expects the reply as a String in msg.obj, parses it as lukStatesResp and reports success only
 * for RESPCODE "100".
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
import com.seltarix.icm.hcelib.hce.bean.LukConsumeArryObj;
import com.seltarix.icm.hcelib.hce.bean.lukStatesResp;
import com.seltarix.icm.hcelib.hce.json.TSMRequest;
import com.seltarix.icm.hcelib.util.LogWriter;

public class LukStatesASK {

  private final static int USER_REGISTER = 1000;
  private Context mContext;
  /**
   * Each lukStatesASK call replaces this, and the handler reads it when a reply arrives, so
   * overlapping calls on one instance report to the latest callback.
   */
  private CallbackAggregation.DataCallBack callBack;

  @SuppressLint("HandlerLeak")
  Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case USER_REGISTER: {
          String json = (String) msg.obj;
          LogWriter.getInstance().print("5.4LUK消耗通知的返回报文：\n" + json);
          if (TextUtils.isEmpty(json)) {
            callBack.onFailure(1, "服务端返回数据异常");
            return;
          } else {
            // 解析返回的json串
            Gson gson = new Gson();
            lukStatesResp statesResp;
            try {
              statesResp = gson.fromJson(json, lukStatesResp.class);
            } catch (Exception ex) {
              callBack.onFailure(1, "服务端返回数据格式有误");
              return;
            }
            // Gson can return null without throwing, for example for the JSON literal null, so
            // this is checked apart from the parse exception.
            if (statesResp == null) {
              callBack.onFailure(1, "服务端返回数据格式有误");
              return;
            }
            // The constant comes first so that a missing RESPCODE takes the failure branch instead
            // of throwing.
            if ("100".equals(statesResp.getRESPCODE())) {
              callBack.onSuccess("成功");
              return;
            } else {
              callBack.onFailure(1, "服务端返回:RESPCODE="
                  + statesResp.getRESPCODE() + "REASON="
                  + statesResp.getRESPREASON());
              return;
            }
          }

        }

      }
    }
  };

  public void lukStatesASK(Context mContext, LukConsumeArryObj LukArry, CallbackAggregation.DataCallBack callBack) {
    this.mContext = mContext;
    this.callBack=callBack;


    Gson gson = new Gson();
    String json = gson.toJson(LukArry);
    // 测试打印上送json字符串
    LogWriter.getInstance().print("5.4LUK消耗通知的json串为:\n" + json);

    // Code 12 marks a local precondition failure, while code 1 is used for problems with the
    // server reply.
    if (mContext == null || TextUtils.isEmpty(json)){
      callBack.onFailure(12, "5.4LUK消耗通知的Req:context为null或拼接Json串异常");
      return;
    }

    TSMRequest.askServerData(mContext, json,
        GlobalInfo.URL_HCE_LUK, USER_REGISTER, handler);

  }

}
