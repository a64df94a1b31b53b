/*
 * Card application request: the nested HCECardApplyObj inherits the Request identifiers and
 * carries a RequestInfo with card number, expiry, holder identity, contact details, CVN2 and card
 * type, all held as strings.
 */
package com.hb.hce.bean;

/**
 * 申请卡业务Request
 */
public class HCECardApplyRequest {
   /**
    * 申卡请求参数
    */
   public HCECardApplyObj hceCardRequest;

    /**
     * 申请卡的参数实体类
     */
    public static class HCECardApplyObj extends Request{
        /**
         * 申卡信息
         */
        public RequestInfo requestInfo;
        /**
         * RequestInfo does not extend Request, so the shared identifiers travel on the enclosing
         * HCECardApplyObj rather than here.
         */
        public static class RequestInfo{
            /**
             * 卡号
             */
            public String cardPan;
            public String expiryDate;
            /**
             * 持卡人身份信息
             */
            public String cardHolderName;
            public String cardHolderIDType;
            public String cardHolderID;
            public String phoneNo;
            public String mailBox;
            /**
             * CVN2
             */
            public String verificationNumber;
            public String cardType;
        }

    }
}
