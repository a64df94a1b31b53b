/*
 * Extends BaseInfo with the strings a client sends to pull an HCE virtual card: card library
 * number, cloud push ID, two phone fields, personalisation password, organisation ID, alias,
 * transaction code, verification code and time. Each field is stored as given; nothing here checks
 * that they are filled or agree.
 */
package com.seltarix.icm.hcelib.hce.bean;

import com.seltarix.icm.icmapp.bean.BaseInfo;

/**
 * 拉取HCE虚拟卡片请求
 */
public class hceCardReq extends BaseInfo {
    /**
     * 卡库卡号
     */
    private String HCELIB;

    /**
     * 云推送ID
     */
    private String CLOUDPUSHID;

    /**
     * 客户手机号码
     */
    private String ACCNO;

    /**
     * 客户手机号码
     */
    private String PHONE;

    /**
     * 个人化密码
     */
    private String PASSWORD;

    /**
     * 机构号
     */
    private String ORGID;

    /**
     * 别名
     */
    private String OTHERNAME;

    /**
     * 交易码
     */
    private String TRANSCODE;

    /**
     * 验证码
     */
    private String CODE;

    /**
     * 时间
     */
    private String TIME;

    /**
     * PHONE and ACCNO are separate fields with the same described meaning; setting one does not
     * set the other.
     */
    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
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

    /**
     * Returns the password string as stored, with no hashing or masking here.
     */
    public String getPASSWORD() {
        return PASSWORD;
    }

    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }

    public String getCLOUDPUSHID() {
        return CLOUDPUSHID;
    }

    public void setCLOUDPUSHID(String CLOUDPUSHID) {
        this.CLOUDPUSHID = CLOUDPUSHID;
    }

    public String getOTHERNAME() {
        return OTHERNAME;
    }

    public void setOTHERNAME(String OTHERNAME) {
        this.OTHERNAME = OTHERNAME;
    }

    public String getTRANSCODE() {
        return TRANSCODE;
    }

    public void setTRANSCODE(String TRANSCODE) {
        this.TRANSCODE = TRANSCODE;
    }

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    /**
     * TIME is a plain string, so its format is fixed by whoever sets it, not by this class.
     */
    public String getTIME() {
        return TIME;
    }

    public void setTIME(String TIME) {
        this.TIME = TIME;
    }
}
