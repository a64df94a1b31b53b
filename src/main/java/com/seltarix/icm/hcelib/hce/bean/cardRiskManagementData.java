/*
 * Wraps one unionpayCardUpdateParameters object; CP_MPP holds this alongside the contactless
 * payment data.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class cardRiskManagementData {
    /**
     * unionpayCardUpdateParameters
     */
    private unionpayCardUpdateParameters unionpayCardUpdateParameters;

    /**
     * Returns null until the setter has stored an object.
     */
    public com.seltarix.icm.hcelib.hce.bean.unionpayCardUpdateParameters getUnionpayCardUpdateParameters() {
        return unionpayCardUpdateParameters;
    }

    public void setUnionpayCardUpdateParameters(com.seltarix.icm.hcelib.hce.bean.unionpayCardUpdateParameters unionpayCardUpdateParameters) {
        this.unionpayCardUpdateParameters = unionpayCardUpdateParameters;
    }
}
