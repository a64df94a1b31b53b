/*
 * Wipe notice response with a tokenPan, an activationProofURL and a LUK_IDs array; it defines no
 * validateData.
 */
package com.hb.hce.bean;

/**
 * LUK列表清理通知接口Response
 */
public class HCELUKCleanResponse extends Response {
   public UnionpayCardRemoteWipeLUKs unionpayCardRemoteWipeLUKs;

   public static class UnionpayCardRemoteWipeLUKs {
      public String tokenPan;
      public String activationProofURL;
      public String[] LUK_IDs;
   }
}
