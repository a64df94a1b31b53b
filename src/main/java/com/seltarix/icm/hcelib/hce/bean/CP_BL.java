/*
 * Holds a reset timeout string and a list of CVM entries, with plain getters and setters and no
 * checks.
 */
package com.seltarix.icm.hcelib.hce.bean;

import java.util.List;

public class CP_BL {
    /**
     * CVM_ResetTimeout
     */
    private String CVM_ResetTimeout;
    /**
     * Cardholder Validators
     */
    private List<CVM> cardholderValidators;

    public String getCVM_ResetTimeout() {
        return CVM_ResetTimeout;
    }

    public void setCVM_ResetTimeout(String CVM_ResetTimeout) {
        this.CVM_ResetTimeout = CVM_ResetTimeout;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up here; it
     * is null until the setter runs.
     */
    public List<CVM> getCardholderValidators() {
        return cardholderValidators;
    }

    public void setCardholderValidators(List<CVM> cardholderValidators) {
        this.cardholderValidators = cardholderValidators;
    }
}
