/*
 * Holds a response code and a failure reason as strings; nothing here interprets the code, so
 * callers decide which values mean success.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class lukStatesResp {
    private String RESPCODE;
    private String RESPREASON;     //失败原因

    public String getRESPCODE() {
        return RESPCODE;
    }

    public void setRESPCODE(String RESPCODE) {
        this.RESPCODE = RESPCODE;
    }

    public String getRESPREASON() {
        return RESPREASON;
    }

    public void setRESPREASON(String RESPREASON) {
        this.RESPREASON = RESPREASON;
    }
}
