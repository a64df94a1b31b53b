/*
 * Extends BaseInfo with the cloud card number, organisation ID and current ATC used to ask for
 * card key material.
 */
package com.seltarix.icm.hcelib.hce.bean;

import com.seltarix.icm.icmapp.bean.BaseInfo;

public class hceCardKeyRequest extends BaseInfo {
    /**
     * 当前ATC值，hex string
     */
    private String ATC;

    /**
     * 云卡号
     */
    private String CLOUDNO;

    /**
     * 机构号
     */
    private String ORGID;

    public String getCLOUDNO() {
        return CLOUDNO;
    }

    public void setCLOUDNO(String CLOUDNO) {
        this.CLOUDNO = CLOUDNO;
    }

    /**
     * ATC stays a hex string; a caller must convert it before comparing or incrementing it
     * numerically.
     */
    public String getATC() {
        return ATC;
    }

    public void setATC(String ATC) {
        this.ATC = ATC;
    }

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
}
