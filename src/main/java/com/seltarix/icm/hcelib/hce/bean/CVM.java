/*
 * Wraps one CVM string in a bean with a getter and setter.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class CVM {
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
