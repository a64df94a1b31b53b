/*
 * Holds one CVM string, the same shape as the CVM class, with a getter and setter.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class cardholderValidators {
    /**
     * CVM
     */
    private String CVM;

    public String getCVM() {
        return CVM;
    }

    public void setCVM(String CVM) {
        this.CVM = CVM;
    }
}
