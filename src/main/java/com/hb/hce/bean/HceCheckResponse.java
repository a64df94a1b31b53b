/*
 * Terminal capability check response; validateData passes only when hceLibraryCheck exists and
 * holds a non-empty activationProofURL.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 终端支持性佐证业务Response
 */
public class HceCheckResponse extends Response {
   /**
    * 返回内容
    */
   public HceLibraryCheck1 hceLibraryCheck;
   public static class HceLibraryCheck1 {
      /**
       * 终端能力业务的激活地址
       */
      public String activationProofURL;
   }

   public boolean validateData() {
      boolean result = false;
      if (hceLibraryCheck != null) {
         if (!TextUtils.isEmpty(hceLibraryCheck.activationProofURL)) {
            result = true;
         }
      }
      return result;
   }
}
