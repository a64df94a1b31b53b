/*
 * Reactivation request: the nested object adds the card's tokenPan to the identifiers it inherits
 * from Request.
 */
package com.hb.hce.bean;

/**
 * 重新激活卡业务Request
 */
public class HCEActivationRequest {

   public HceActivationRequest hceActivationRequest;

   public static class HceActivationRequest extends Request {
      /**
       * 银联需要重新激活的卡的TokenPan
       */
      public String tokenPan;
   }
}
