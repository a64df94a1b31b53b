/*
 * Request body wrapping one boolean, unionpayCardActivationProof, inside the nested
 * ActivationProof object.
 */
package com.hb.hce.bean;

public class ActivationProofRequest {

   public ActivationProof activationProof;
   public static final class ActivationProof {
      /**
       * 银联卡激活证明
       */
      public boolean unionpayCardActivationProof;
   }
}
