/*
 * Card profile response: a UnionpayCardProfile nests a QUICC_CP, which in turn nests a CP_MPPObj
 * with contactless payment data and a CP_BLObj with cardholder verification methods. Validation
 * runs top-down: the outer validateData rejects a missing profile, the profile checks its own
 * strings and delegates to QUICC_CP, and QUICC_CP delegates to its two sub-objects. Each level
 * returns false as soon as one required value is empty, and later checks at that level are
 * skipped. Fields not named in any validateData, such as activationProofURL, the two support
 * flags, CVM_ResetTimeout and AIP, play no part in the result.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 获取卡参数接口Response
 */
public class HCECardParamResponse extends Response {
   /**
    * UnionpayCardProfile对象
    */
   public UnionpayCardProfile unionpayCardProfile;

   public static final class UnionpayCardProfile {
      /**
       * TokenPan
       */
      public String tokenPan;
      /**
       * 激活证明URL
       */
      public String activationProofURL;
      /**
       * LUK下载地址
       */
      public String lukURL;
      /**
       * 卡参数版本信息
       */
      public String profileVersion;
      /**
       * Q_UICC_CP对象
       */
      public QUICC_CP qUICC_CP;

      /**
       * Checks tokenPan, lukURL and profileVersion first; because && short-circuits,
       * qUICC_CP.validateData runs only once all three strings are non-empty. activationProofURL
       * is not part of this check.
       */
      public boolean validateData() {
         return !TextUtils.isEmpty(tokenPan)
                 && !TextUtils.isEmpty(lukURL)
                 && !TextUtils.isEmpty(profileVersion)
                 && qUICC_CP.validateData();
      }

      public static final class QUICC_CP {
         /**
          * 卡片供应商ID
          */
         public String DC_ID;
         /**
          * NPC扩展支持
          */
         public Boolean CL_Supported;
         /**
          * NPC 扩展支持
          */
         public Boolean RL_Supported;
         /**
          * 支付场景，包含了卡参数信息
          */
         public CP_MPPObj CP_MPP;
         /**
          * 板端验证，包含了板端CVM信息
          */
         public CP_BLObj CP_BL;

         /**
          * The nested ifs fix the order DC_ID, then CP_MPP, then CP_BL; a failure at any step
          * leaves result false and skips the later calls.
          */
         public boolean validateData() {
            boolean result = false;
            if (!TextUtils.isEmpty(DC_ID)) {
               if (CP_MPP.validateData()) {
                  if (CP_BL.validateData()) {
                     result = true;
                  }
               }
            }
            return result;
         }
      }

      public static final class CP_MPPObj {
         public ContactlessPaymentData contactlessPaymentData;
         public CardRiskManagementData cardRiskManagementData;

         /**
          * Only the contactless payment data decides the result; cardRiskManagementData is not
          * consulted.
          */
         public boolean validateData() {
            return contactlessPaymentData.validateData();
         }
      }

      public static final class CP_BLObj {
         /**
          * A primitive int, so it holds 0 when never assigned; no validateData reads it.
          */
         public int CVM_ResetTimeout;
         public List<CardholderValidator> cardholderValidators;

         /**
          * A null list fails, while an empty list passes because the loop body never runs;
          * otherwise the first validator with an empty CVM stops the loop and fails. Example: CVM
          * values "a", "", "b" fail at the second entry and "b" is never read.
          */
         public boolean validateData() {
            boolean result = true;
            if (cardholderValidators != null) {
               for (CardholderValidator validator : cardholderValidators) {
                  if (TextUtils.isEmpty(validator.CVM)) {
                     result = false;
                     break;
                  }
               }
            } else {
               result = false;
            }
            return result;
         }

         public static final class CardholderValidator {
            /**
             * 板端验证方式
             */
            public String CVM;
         }
      }

      public static final class ContactlessPaymentData {
         /**
          * PPSE应用的FCI
          */
         public String PPSE_FCI;
         /**
          * 主账号的AID
          */
         public String AID;
         /**
          * 主账号
          */
         public String PAN;
         /**
          * 应用主账号序列号(DF01)；
          * 卡片数据的0x5F34
          */
         public String PAN_SequenceNumber;
         /**
          * 应用有效起始日期(DF01)；
          * 卡片数据的0x5F25
          */
         public String applicationEffectiveDate;
         /**
          * 应用失效日期(DF01)；
          * 卡片数据的0x5F24
          */
         public String applicationExpiryDate;
         /**
          * 应用标签(DF01)；
          * 卡片数据的0x50
          */
         public String applicationLabel;
         /**
          * 应用用途控制(DF01)，
          * 卡片数据的0x9F07
          */
         public String applicationUsageControl;
         /**
          * 发卡行国家代码(DF01，按照ISO3166标准)；
          * 卡片数据的0x5F28
          */
         public String issuerCountryCode;
         /**
          * 发卡行自定义数据(DF01)；
          * 卡片数据的0x9F2D
          */
         public String issuerData;
         /**
          * 支付应用的FCI信息
          * Payment_FCI
          */
         public String Payment_FCI;
         /**
          * 二磁道等效数据
          * 卡片数据的0x57
          */
         public String track2_equivalentData;
         /**
          * 持卡人姓名(DF01)；
          * 卡片数据的0x5F20
          */
         public String cardholderName;
         /**
          * 卡产品信息
          * 卡片数据的0x9F6E
          */
         public String cardProductInformation;
         /**
          * 应用交互特征
          * 卡片数据的0x82
          */
         public String AIP;

         /**
          * All fourteen strings listed must be non-empty; AIP is the only field of this class left
          * out. The chain stops at the first empty value, so with an empty AID nothing after it is
          * evaluated.
          */
         public boolean validateData() {
            return !TextUtils.isEmpty(AID)
                    && !TextUtils.isEmpty(PPSE_FCI)
                    && !TextUtils.isEmpty(Payment_FCI)
                    && !TextUtils.isEmpty(PAN)
                    && !TextUtils.isEmpty(PAN_SequenceNumber)
                    && !TextUtils.isEmpty(cardholderName)
                    && !TextUtils.isEmpty(applicationExpiryDate)
                    && !TextUtils.isEmpty(applicationEffectiveDate)
                    && !TextUtils.isEmpty(track2_equivalentData)
                    && !TextUtils.isEmpty(applicationLabel)
                    && !TextUtils.isEmpty(applicationUsageControl)
                    && !TextUtils.isEmpty(issuerCountryCode)
                    && !TextUtils.isEmpty(cardProductInformation)
                    && !TextUtils.isEmpty(issuerData);
         }
      }

      public static final class CardRiskManagementData {
      }
   }

   /**
    * Entry point for the whole profile check: a null unionpayCardProfile fails here before any
    * nested validateData is called.
    */
   public boolean validateData() {
      return unionpayCardProfile != null && unionpayCardProfile.validateData();
   }
}
