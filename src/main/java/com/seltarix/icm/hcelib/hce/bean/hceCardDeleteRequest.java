/*
 * Extends BaseInfo with the customer phone, card library card number and organisation ID that
 * identify the HCE card to delete; unlike hceCardActivationReq it has no CLOUDNO.
 */
package com.seltarix.icm.hcelib.hce.bean;

import com.seltarix.icm.icmapp.bean.BaseInfo;

/**
 * 客户端删除HCE卡片(无卡个人化)
 */
public class hceCardDeleteRequest extends BaseInfo {
    /**
     * 客户手机号码
     */
    private String ACCNO;

    /**
     * 卡库卡号
     */
    private String HCELIB;

    /**
     * 机构号
     */
    private String ORGID;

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
