/*
 * Card update response carrying the new and old tokenPan, activation request and proof URLs,
 * validity and expiry dates, card number and logo, with a minimal completeness check.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 更新卡业务Response
 */
public class HCECardUpdateResponse extends Response {
   /**
    * 更新后卡信息
    */
   public HceCardUpdateObj hceCardUpdateResponse;

   public static final class HceCardUpdateObj {
      /**
       * 激活请求URL
       */
      public String activationRequestURL;
      /**
       * 激活证明URL
       */
      public String activationProofURL;

      public String validDate;
      public String expiryDate;
      /**
       * 新的tokenPan
       */
      public String tokenPan;
      /**
       *  旧的tokenPan
       */
      public String oldTokenPan;
      public String cardPan;
      /**
       * 卡片的Logo等数据
       */
      public String cardLogo;
   }

   /**
    * Passes when the payload exists and both tokenPan and activationProofURL are non-empty;
    * oldTokenPan, both dates, cardPan, cardLogo and activationRequestURL may be empty without
    * failing.
    */
   public boolean validateData() {
      boolean result = false;
      if (hceCardUpdateResponse != null) {
         if (!TextUtils.isEmpty(hceCardUpdateResponse.tokenPan)
                 && !TextUtils.isEmpty(hceCardUpdateResponse.activationProofURL)) {
            result = true;
         }
      }
      return result;
   }
}
