/*
 * Response to a reactivation request, carrying the card's activation URL; the static validateData
 * passes only when the response, its payload and a non-empty cardActivationUrl are all present.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 重新激活卡业务Response
 */
public class HCEActivationResponse extends Response {

   /**
    * Here HCEActivationRequest resolves to the nested class below, which holds cardActivationUrl,
    * and not to the same-named top-level request class.
    */
   public HCEActivationRequest hceActivationResponse;

   /**
    * 数据校验方法
    */
   public static boolean validateData(HCEActivationResponse response) {
      boolean result = false;
      if (response != null) {
         if (response.hceActivationResponse != null) {
            if (!TextUtils.isEmpty(response.hceActivationResponse.cardActivationUrl)) {
               result = true;
            }
         }
      }
      return result;
   }

   public static class HCEActivationRequest {
      /**
       * 银联需要重新激活的卡的激活地址
       */
      public String cardActivationUrl;
   }

}
