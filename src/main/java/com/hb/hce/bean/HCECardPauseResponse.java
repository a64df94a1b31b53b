/*
 * Suspend response listing the affected tokenPans with an activation proof URL, plus a check that
 * both are present.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 卡片临时挂起接口Response
 */
public class HCECardPauseResponse extends Response {
    public UnionpayCardSuspendCards unionpayCardSuspendCards;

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
     * Passes only with a payload, a non-empty activationProofURL and at least one tokenPan; a null
     * or zero-length array fails. Individual entries are not inspected, so null elements inside
     * the array still pass.
     */
    public boolean validateData() {
        boolean result = false;
        if (unionpayCardSuspendCards != null) {
            if (!TextUtils.isEmpty(unionpayCardSuspendCards.activationProofURL)) {
                if (unionpayCardSuspendCards.tokenPans != null && unionpayCardSuspendCards.tokenPans.length != 0) {
                    result = true;
                }
            }
        }
        return result;
    }
}
