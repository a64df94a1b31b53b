/*
 * Remote wipe response listing the deleted tokenPans and an activation proof URL, with a
 * completeness check.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 删除卡业务Response
 */
public class HceCardDeleteResponse extends Response {
    /**
     * 删除的卡片信息
     * {@link HceCardDeleteResponse.UnionpayCardRemoteWipePaymentCards1}
     */
    public UnionpayCardRemoteWipePaymentCards1 unionpayCardRemoteWipePaymentCards;

    public static class UnionpayCardRemoteWipePaymentCards1 {
        /**
         * 激活proof的地址
         */
        public String activationProofURL;
        /**
         * 卡片的tokenpan列表
         */
        public String[] tokenPans;
    }

    /**
     * Needs a payload, a non-empty activationProofURL and a non-null tokenPans array; unlike the
     * suspend and resume checks, a zero-length array passes here.
     */
    public boolean validateData() {
        boolean result = false;
        if (unionpayCardRemoteWipePaymentCards != null) {
            if (!TextUtils.isEmpty(unionpayCardRemoteWipePaymentCards.activationProofURL)) {
                if (unionpayCardRemoteWipePaymentCards.tokenPans != null) {
                    result = true;
                }
            }
        }
        return result;
    }
}
