/*
 * LUK wipe notice response naming a tokenPan, the LUK_IDs to clear as a List and an activation
 * proof URL; it has no validateData.
 */
package com.hb.hce.bean;

import java.util.List;

/**
 * LUK列表清理通知接口Response
 */
public class LUKDeleteResponse extends Response {
   /**
    * LUK清理信息
    * {@link LUKDeleteResponse.CardRemoteWipeLUK}
    */
   public CardRemoteWipeLUK unionpayCardRemoteWipeLUKs;

   public static final class CardRemoteWipeLUK {
      /**
       * 银联卡卡号
       */
      public String tokenPan;
      /**
       * 待清理的LUK的ID
       */
      public List<String> LUK_IDs;
      /**
       * 激活证明
       */
      public String activationProofURL;
   }
}
