/*
 * Delete request: the nested object adds the tokenPan to remove to the identifiers inherited from
 * Request.
 */
package com.hb.hce.bean;

/**
 * 删除卡业务Request
 */
public class HceCardDeleteRequest {
   public HceCardDeleteObj hceCardDeleteRequest;
   public static final class HceCardDeleteObj extends Request {
      /**
       * 需要删除的卡的tokenpan
       */
      public String tokenPan;
   }
}
