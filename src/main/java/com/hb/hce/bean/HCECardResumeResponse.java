/*
 * Resume response listing the affected tokenPans with an activation proof URL, plus a check that
 * both are present.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 卡片临时激活接口Response
 */
public class HCECardResumeResponse extends Response {
    /**
     * Its type is this file's own nested UnionpayCardSuspendCards, separate from the same-named
     * class in HCECardPauseResponse.
     */
    public UnionpayCardSuspendCards unionpayCardResumeCards;

    public static class UnionpayCardSuspendCards {
        /**
         * 卡片tokenpans列表
         */
        public String[] tokenPans;
        /**
         * 激活证明URL
         */
        public String activationProofURL;
    }

    /**
     * Needs a payload, a non-empty activationProofURL and a non-null, non-empty tokenPans array;
     * entries themselves are not checked.
     */
    public boolean validateData() {
        boolean result = false;
        if (unionpayCardResumeCards != null) {
            if (!TextUtils.isEmpty(unionpayCardResumeCards.activationProofURL)) {
                if(unionpayCardResumeCards.tokenPans != null && unionpayCardResumeCards.tokenPans.length != 0) {
                    result = true;
                }
            }
        }
        return result;
    }
}
