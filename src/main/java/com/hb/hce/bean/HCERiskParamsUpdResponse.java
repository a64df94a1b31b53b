/*
 * Risk parameter update response carrying three LUK thresholds, the AllowTerminated switch and an
 * activation proof URL.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 校验交易风控参数更新接口Response
 */
public class HCERiskParamsUpdResponse extends Response {
   public UnionpayCardUpdateParameters unionpayCardUpdateParameters;

   public static class UnionpayCardUpdateParameters {
      /**
       * 交易处理后本地LUK数量低于该值需要进行LUK列表更新
       */
      public int LUKUpdThreshold;
      /**
       * LUK列表可包含的LUK的最大数量
       */
      public int LUKMaxThreshold;
      /**
       * 触发LUK列表更新的LUK使用期限
       */
      public int LUKUpdCycleBeforeExpiry;
      /**
       * 非连接状态信息通行交易开关，
       * True：支持非连接状态通行交易；
       * False：非连接状态不允许交易。
       */
      public boolean AllowTerminated;
      /**
       * 激活证明URL
       */
      public String activationProofURL;
   }

   /**
    * Only activationProofURL is checked; the three int thresholds and AllowTerminated are
    * primitives, so they read 0 and false when unset, and those values pass.
    */
   public boolean validateData() {
      boolean result = false;
      if (unionpayCardUpdateParameters != null) {
         if (!TextUtils.isEmpty(unionpayCardUpdateParameters.activationProofURL)) {
            result = true;
         }
      }
      return result;
   }
}
