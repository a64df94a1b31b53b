/*
 * Client registration request: HceClientRegistRation gathers a userId with three nested groups,
 * Unionpay for issuer and push IDs, DeviceInfo for hardware identifiers, and AppInfo for app, OS
 * and signature details. None of these classes extends Request and none defines validation, so no
 * field is enforced as required by this code.
 */
package com.hb.hce.bean;

/**
 * HCE初始化Request
 */
public class HceRegistionRequest {
   public HceClientRegistRation hceClientRegistration;

   /**
    * Carries its own userId because it does not extend Request; the other Request identifiers,
    * hceLibId and deviceFgp, are not part of this body. Its Unionpay type is this file's nested
    * class, distinct from the one inside InitializeResponse.
    */
   public static class HceClientRegistRation {
      /**
       * 用户ID
       */
      public String userId;
      /**
       * 银联私有信息
       * {@link HceRegistionRequest.Unionpay}
       */
      public Unionpay unionpay;
      /**
       * 手机移动设备信息
       * {@link HceRegistionRequest.DeviceInfo}
       */
      public DeviceInfo deviceInfo;
      /**
       * App信息
       * {@link HceRegistionRequest.AppInfo}
       */
      public AppInfo appInfo;
   }

   /**
    * 银联私有参数
    */
   public static class Unionpay {
      /**
       * 发卡机构ID
       */
      public String issuerId;
      /**
       * 推送消息标识
       */
      public String cloudPushId;
   }

   /**
    * 终端信息
    */
   public static class DeviceInfo {
      /**
       * IMEI
       */
      public String imei;
      /**
       * mac地址
       */
      public String macAddress;
      /**
       * 移动设备唯一标识;
       */
      public String deviceId;
      /**
       * 设备厂商
       */
      public String deviceManufacturer;
      /**
       * 设备型号
       */
      public String deviceModel;
      /**
       * 终端设备产品名称
       */
      public String deviceProduct;
   }

   /**
    * App信息
    */
   public static class AppInfo {
      /**
       * App名称
       */
      public String appName;
      /**
       * App版本号
       */
      public String appVersion;
      /**
       * 操作系统名称
       */
      public String osName;
      /**
       * 操作系统Build号
       */
      public String osBuildNumber;
      /**
       * 操作系统版本号
       */
      public String osVersion;
      /**
       * HCE Client版本号
       */
      public String hceClientVersion;
      /**
       * App签名信息
       */
      public String appSignature;
   }
}
