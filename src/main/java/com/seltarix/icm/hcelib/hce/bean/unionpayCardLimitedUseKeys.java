/*
 * Carries a tokenPan, an OrgId and a list of UICC_LUK entries behind plain accessors.
 */
package com.seltarix.icm.hcelib.hce.bean;

import java.util.List;

/**
 * @describe HCE 银联  返回的luks值
 */
public class unionpayCardLimitedUseKeys {

    private String tokenPan;
    private String OrgId;
    private List<UICC_LUK> qUICC_LUKs;

    public String getTokenPan() {
        return tokenPan;
    }

    public void setTokenPan(String tokenPan) {
        this.tokenPan = tokenPan;
    }

    public List<UICC_LUK> getqUICC_LUKs() {
        return qUICC_LUKs;
    }

    public void setqUICC_LUKs(List<UICC_LUK> qUICC_LUKs) {
        // Stores and returns the caller's list itself, so edits made on either side are shared;
        // when unset it is null rather than empty.
        this.qUICC_LUKs = qUICC_LUKs;
    }

    public String getOrgId() {
        return OrgId;
    }

    public void setOrgId(String orgId) {
        OrgId = orgId;
    }
}
