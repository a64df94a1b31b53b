/*
 * Request sent after a push arrives, naming the HCELIB_ID and the RNS_MsgID; its nested object
 * does not extend Request.
 */
package com.hb.hce.bean;

/**
 * 接收推送后执行HC服务相关业务Request
 */
public class HCEHandlePushRequest {

   public CardRMSessionSetup cardRMSessionSetup;

   public static final class CardRMSessionSetup {
      /**
       * HCE框架ID
       */
      public String HCELIB_ID;
      /**
       * 推送消息ID
       */
      public String RNS_MsgID;
   }
}
