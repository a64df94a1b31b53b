/*
 * Card application response holding the issued tokenPan, card number, validity and expiry dates,
 * logo and activation request URL, plus a completeness check.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 申请卡业务Response
 */
public class HCECardApplyResponse extends Response {
    /**
     * 申请卡的响应结果实体类
     */
    public HCECardResponse hceCardResponse;
    public static class HCECardResponse{
        /**
         * 银联卡信息
         */
        public String tokenPan;
        public String cardPan;
        public String validDate;
        public String expiryDate;
        public String cardLogo;
        public String activationRequestUrl;   // 激活请求网址
    }

    /**
     * Passes only when the payload exists and tokenPan, validDate and expiryDate are all
     * non-empty; cardPan, cardLogo and activationRequestUrl are not checked and may be absent.
     */
    public boolean validateData() {
        boolean result = false;
        if (hceCardResponse != null) {
            if (!TextUtils.isEmpty(hceCardResponse.tokenPan)) {
                if (!TextUtils.isEmpty(hceCardResponse.validDate) && !TextUtils.isEmpty(hceCardResponse.expiryDate)) {
                    result = true;
                }
            }
        }
        return result;
    }
}
