/*
 * Serializable response built on BaseInfo that holds result and return codes, a result message, a
 * fee amount and unit, and POSNAME, all as strings behind plain accessors.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

/**
 * 启动水机
 *
 */
public class WaterControlInfoRsp extends BaseInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * resultCode and RETCODE are stored separately, and setting one leaves the other unchanged, so
     * a reader must know which one the sender filled.
     */
    private String resultCode;
    private String POSNAME;
    private String resultMsg;
    /**
     * FEEAMT and FEEUNIT are kept as raw text side by side; turning the amount into a number is
     * left to the caller.
     */
    private String FEEAMT;
    private String RETCODE;
    private String FEEUNIT;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getRETCODE() {
        return RETCODE;
    }

    public void setRETCODE(String rETCODE) {
        RETCODE = rETCODE;
    }

    public String getFEEAMT() {
        return FEEAMT;
    }

    public void setFEEAMT(String fEEAMT) {
        FEEAMT = fEEAMT;
    }

    public String getFEEUNIT() {
        return FEEUNIT;
    }

    public void setFEEUNIT(String fEEUNIT) {
        FEEUNIT = fEEUNIT;
    }

    public String getPOSNAME() {
        return POSNAME;
    }

    public void setPOSNAME(String pOSNAME) {
        POSNAME = pOSNAME;
    }




}
