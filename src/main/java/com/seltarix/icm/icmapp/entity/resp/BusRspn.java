/*
 * Holds a business reply's reject code and reject text as two plain strings. Success is decided by
 * the code, not by the text.
 */
package com.seltarix.icm.icmapp.entity.resp;

/**
 * 业务应答：拒绝码与拒绝信息，成功为B0000
 */
public class BusRspn {
    private String rjctCd;
    private String rjctInf;

    public String getRjctCd() {
        return rjctCd;
    }

    public void setRjctCd(String rjctCd) {
        this.rjctCd = rjctCd;
    }

    public String getRjctInf() {
        return rjctInf;
    }

    public void setRjctInf(String rjctInf) {
        this.rjctInf = rjctInf;
    }
}
