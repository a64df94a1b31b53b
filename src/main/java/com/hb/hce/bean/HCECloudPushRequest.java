/*
 * Cloud push registration request sending the device ID and MAC address; the nested object does
 * not extend Request, so no shared identifiers are included.
 */
package com.hb.hce.bean;

/**
 * 云推送业务Request
 */
public class HCECloudPushRequest {

   public HCECloudPushRegistration hceCloudPushRegistration;

   public static final class HCECloudPushRegistration {
      /**
       * 手机的唯一标识
       */
      public String deviceId;
      /**
       * 手机MAC地址
       */
      public String macAddress;
   }
}
