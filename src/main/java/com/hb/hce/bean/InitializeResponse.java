/*
 * Registration reply carrying what the client keeps afterwards: the hceLibId, a message key
 * encryption key, a ClientCredentials group of certificates, message keys and the client private
 * key, and a Unionpay group with a CMS_ID, two server URLs and two remote management keys.
 * validateData accepts the reply only when every one of these strings is non-empty, so one missing
 * value fails the whole reply.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

public class InitializeResponse extends Response {

   public HceClientRegistraion hceClientRegistration;

   public static final class HceClientRegistraion {
      /**
       * 安全凭据
       */
      public ClientCredentials clientCredentials;
      /**
       * 银联的私有信息
       */
      public Unionpay unionpay;
      /**
       * HCE 框架 ID
       */
      public String hceLibId;
      /**
       * 消息 MacKey 加密密钥
       */
      public String messageKeyEncryptionKey;

      public static final class ClientCredentials {
         /**
          * HCE Server端APP公钥证书
          */
         public String hceServerAppCertificate;
         /**
          * 终端公钥证书
          */
         public String clientCertificate;
         /**
          * 消息加密密钥
          */
         public String messageEncryptionKey;
         /**
          * 消息MAC密钥
          */
         public String messageMacKey;
         /**
          * 终端私钥
          */
         public String clientPrivateKey;

         @Override
         public String toString() {
            return "ClientCredentials [clientCertificate=" + clientCertificate + ", clientPrivateKey=" + clientPrivateKey + ", hceServerAppCertificate=" + hceServerAppCertificate + ", messageEncryptionKey=" + messageEncryptionKey + ", messageMacKey=" + messageMacKey + "]";
         }
      }

      /**
       * Distinct from HceRegistionRequest.Unionpay: the request side sends issuerId and
       * cloudPushId, while this reply side returns URLs and keys, all five required by
       * validateData.
       */
      public static final class Unionpay {
         /**
          * 银联的CMS ID
          */
         public String CMS_ID;
         /**
          * 卡请求URL地址
          */
         public String cardRequestUrl;
         /**
          * 卡远程管理地址
          */
         public String remoteManagementUrl;
         /**
          * 远程管理加密密钥
          */
         public String mobileKeyConf;
         /**
          * 远程管理MAC密钥
          */
         public String mobileKeyMac;
      }
   }

   /**
    * 数据校验方法
    */
   public boolean validateData() {
      // Starts false, so a null hceClientRegistration falls straight through to the false return.
      boolean result = false;
      if (hceClientRegistration != null) {
         // The null checks on clientCredentials and unionpay come before any access to their
         // fields, and && stops at the first failure, so a missing group returns false instead of
         // dereferencing null. Example: a reply with every value set except an empty mobileKeyMac
         // fails only at the last term.
         if (!TextUtils.isEmpty(hceClientRegistration.hceLibId)
                 && !TextUtils.isEmpty(hceClientRegistration.messageKeyEncryptionKey)
                 && hceClientRegistration.clientCredentials != null
                 && hceClientRegistration.unionpay != null
                 && !TextUtils.isEmpty(hceClientRegistration.clientCredentials.clientCertificate)
                 && !TextUtils.isEmpty(hceClientRegistration.clientCredentials.clientPrivateKey)
                 && !TextUtils.isEmpty(hceClientRegistration.clientCredentials.hceServerAppCertificate)
                 && !TextUtils.isEmpty(hceClientRegistration.clientCredentials.messageEncryptionKey)
                 && !TextUtils.isEmpty(hceClientRegistration.clientCredentials.messageMacKey)
                 && !TextUtils.isEmpty(hceClientRegistration.unionpay.CMS_ID)
                 && !TextUtils.isEmpty(hceClientRegistration.unionpay.cardRequestUrl)
                 && !TextUtils.isEmpty(hceClientRegistration.unionpay.remoteManagementUrl)
                 && !TextUtils.isEmpty(hceClientRegistration.unionpay.mobileKeyConf)
                 && !TextUtils.isEmpty(hceClientRegistration.unionpay.mobileKeyMac)) {
            result = true;
         }
      }
      return result;
   }

}
