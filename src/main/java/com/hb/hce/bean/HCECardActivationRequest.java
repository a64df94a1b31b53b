/*
 * Activation request: the nested object adds the tokenPan to activate and its activation code to
 * the identifiers inherited from Request.
 */
package com.hb.hce.bean;

/**
 * 激活卡业务Request
 */
public class HCECardActivationRequest {

   public HceCardActivation hceCardActivation;

   public static class HceCardActivation extends Request {
      /**
       * 需要激活的卡的TokenPan
       */
      public String tokenPan;
      /**
       * 激活码
       */
      public String activationCode;
   }
}
