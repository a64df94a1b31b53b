package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * HCE服务重新初始化Response
 */
public class HceResetResponse extends Response {
   /**
    * Returns only the activation proof URL after a reset.
    */
   public UnionpayCardResetClient1 unionpayCardResetClient;

   public static class UnionpayCardResetClient1 {
      public String activationProofURL;
   }

   /**
    * Valid only with a non-empty activationProofURL.
    */
   public boolean validateData() {
      boolean result = false;
      if (unionpayCardResetClient != null) {
         if (!TextUtils.isEmpty(unionpayCardResetClient.activationProofURL)) {
            result = true;
         }
      }
      return result;
   }
}
