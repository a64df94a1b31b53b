/*
 * Carries activationProofURL, tokenPan and a list of OnlineUICC_LUK entries behind plain
 * accessors.
 */
package com.seltarix.icm.hcelib.hce.bean;

import java.util.List;

/**
 * @describe HCE 银联  返回的luks值
 */
public class olUnionpayCardLimitedUseKeys {

    private String activationProofURL;
    private String tokenPan;
    private List<OnlineUICC_LUK> qUICC_LUKs;

    public String getTokenPan() {
        return tokenPan;
    }

    public void setTokenPan(String tokenPan) {
        this.tokenPan = tokenPan;
    }

    public String getActivationProofURL() {
        return activationProofURL;
    }

    public void setActivationProofURL(String activationProofURL) {
        this.activationProofURL = activationProofURL;
    }

    public List<OnlineUICC_LUK> getqUICC_LUKs() {
        return qUICC_LUKs;
    }

    /**
     * The list is stored and returned as the same reference, not a copy, so edits made through
     * either reference are shared; when unset it is null rather than empty.
     */
    public void setqUICC_LUKs(List<OnlineUICC_LUK> qUICC_LUKs) {
        this.qUICC_LUKs = qUICC_LUKs;
    }
}
