/*
 * LUK download response: UnionpayCardLimitedUseKeys holds a tokenPan and a list of Q_UICC_LUK
 * entries, each an ID with its key. The outer validateData rejects a null payload, then the
 * payload requires a tokenPan and a non-null list whose entries all pass their own check.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * LUK获取接口Response
 */
public class LUKResponse extends Response {
   /**
    * LUK参数
    */
   public UnionpayCardLimitedUseKeys unionpayCardLimitedUseKeys;

   public static final class UnionpayCardLimitedUseKeys {
      /**
       * 审核申请卡及个人化后返回的TokenPan，标识一个特定的银联账户；
       */
      public String tokenPan;
      /**
       * 激活证明URL
       */
      public String activationProofURL;
      /**
       * LUK请求结果
       * {@link LUKResponse.UnionpayCardLimitedUseKeys.Q_UICC_LUK}
       */
      public List<Q_UICC_LUK> qUICC_LUKs;

      public static final class Q_UICC_LUK {
         /**
          * LUK的ID
          */
         public String LUK_ID;
         /**
          * LUK
          */
         public String LUK;

         /**
          * Both strings must be non-empty and LUK_ID exactly 54 characters long; isEmpty runs
          * first, so length() is never called on a null ID.
          */
         public boolean validateData() {
            return !TextUtils.isEmpty(LUK_ID)
                    && !TextUtils.isEmpty(LUK)
                    && (LUK_ID.length() == 54);
         }
      }

      /**
       * 数据校验
       */
      public boolean validateData() {
         boolean result;
         if (TextUtils.isEmpty(tokenPan)) {
            result = false;
         } else {
            result = true;
            // A null list fails, an empty list passes, and the loop stops at the first invalid
            // entry; activationProofURL is not examined.
            if (qUICC_LUKs != null) {
               for (Q_UICC_LUK luk : qUICC_LUKs) {
                  if (!luk.validateData()) {
                     result = false;
                     break;
                  }
               }
            } else {
               result = false;
            }
         }
         return result;
      }
   }

   /**
    * LUK信息校验
    */
   public boolean validateData() {
      // A null payload fails here before the nested check runs.
      return unionpayCardLimitedUseKeys != null && unionpayCardLimitedUseKeys.validateData();
   }
}
