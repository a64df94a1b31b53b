/*
 * Extends BaseInfo with four request strings for activating an HCE card, each reached through a
 * plain accessor.
 */
package com.seltarix.icm.hcelib.hce.bean;

import com.seltarix.icm.icmapp.bean.BaseInfo;

/**
 * 客户端激活HCE卡片(无卡个人化)
 */
public class hceCardActivationReq extends BaseInfo {
    /**
     * 云卡号
     */
    private String CLOUDNO;

    /**
     * 客户手机号码
     */
    private String ACCNO;

    /**
     * 个人化卡号
     */
    private String HCELIB;

    /**
     * 机构号
     */
    private String ORGID;

    /**
     * The CLOUDNO accessors are spelled getClOUDNO and setClOUDNO, so any code that looks them up
     * by name must use that exact spelling.
     */
    public String getClOUDNO() {
        return CLOUDNO;
    }

    /**
     * The parameter clOUDNO differs from the field CLOUDNO in case, so the bare assignment writes
     * the field.
     */
    public void setClOUDNO(String clOUDNO) {
        CLOUDNO = clOUDNO;
    }

    public String getACCNO() {
        return ACCNO;
    }

    public void setACCNO(String ACCNO) {
        this.ACCNO = ACCNO;
    }

    public String getHCELIB() {
        return HCELIB;
    }

    public void setHCELIB(String HCELIB) {
        this.HCELIB = HCELIB;
    }

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
}
