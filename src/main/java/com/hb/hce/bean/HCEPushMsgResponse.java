/*
 * Push message payload with one RNS_Msg string; it does not extend Response, so it has no respCode
 * or respReason.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 推送接口响应数据
 */
public class HCEPushMsgResponse {

   /**
    * 推送消息
    */
   public PushMsgObj rnsMsg;

   public static final class PushMsgObj {
      /**
       * 推送消息内容
       */
      public String RNS_Msg;
   }

   /**
    * Passes only when rnsMsg exists and its RNS_Msg is non-empty.
    */
   public boolean validateData() {
      boolean result = false;
      if (rnsMsg != null) {
         if (!TextUtils.isEmpty(rnsMsg.RNS_Msg)) {
            result = true;
         }
      }
      return result;
   }
}
