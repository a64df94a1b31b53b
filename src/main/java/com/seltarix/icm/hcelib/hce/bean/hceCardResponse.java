/*
 * Holds one card record as plain mutable strings, one private field per value, each with a getter
 * and setter that read or overwrite it directly. Nothing is parsed, validated or derived, so
 * dates, limits, the balance and the status stay in whatever string form the caller gave. Any
 * field never set reads back as null. personalDataBoth and personalDataWithOffLine each carry one
 * instance in their HCE_CARD_RESPONSE field. This class keeps no state beyond its fields and needs
 * no particular call order.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class hceCardResponse {

    private String CARDTYPECODE;//卡类型代码



    private String APPNAME;//Appname
    private String UID;
    /**
     * Start and end of validity are separate strings with no ordering check, so a setter accepts
     * an end date that falls before the start date.
     */
    private String VALIDDATE;//有效期起始日期
    private String EXPIRYDATE;//有效期截止日期
    private String LOADSNO;//电子钱包充值交易密钥序号
    private String SUBSIDYSNO;//电子钱包补助交易密钥序号
    private String SUBSYSCODE;//subsysCode
    private String CARDSTATUS;//卡状态
    private String TERMSNO;//终端流水号
    private String PASSWORD;//原交易密码
    private String NAME;//姓名
    private String CERTNO;//证件号
    private String CARDID;//卡ID
    private String CERTTYPE;//证件类型
    /**
     * Both limits are strings, so a caller comparing an amount against them must parse them first;
     * null means the limit was never set, not that it is zero.
     */
    private String SINGLELIMIT;//单笔限额
    private String TOTALLIMIT;//月累计限额
    /**
     * The balance is also text with no numeric form here, so arithmetic on it needs parsing by the
     * caller; its accessors keep the field's spelling exactly.
     */
    private String BANLANCE;
    /**
     * Date and time of the transaction sit in two fields; nothing here joins them or requires both
     * to be set together.
     */
    private String TRANDATE;//交易日期
    private String TRANTIME;//交易时间
    /**
     * The two organisation numbers are set independently; nothing links the level-3 value to the
     * level-2 one.
     */
    private String L2ORGNO;//（2级机构号）
    private String L3ORGNO;//（3级机构号）

    public String getCARDTYPECODE() {
        return CARDTYPECODE;
    }

    public void setCARDTYPECODE(String CARDTYPECODE) {
        // Assigns the argument as given, with no null or format check, so passing null clears the
        // value; every setter in this class works the same way.
        this.CARDTYPECODE = CARDTYPECODE;
    }


    public String getAPPNAME() {
        return APPNAME;
    }

    public void setAPPNAME(String APPNAME) {
        this.APPNAME = APPNAME;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getVALIDDATE() {
        return VALIDDATE;
    }

    public void setVALIDDATE(String VALIDDATE) {
        this.VALIDDATE = VALIDDATE;
    }

    public String getEXPIRYDATE() {
        return EXPIRYDATE;
    }

    public void setEXPIRYDATE(String EXPIRYDATE) {
        this.EXPIRYDATE = EXPIRYDATE;
    }

    public String getLOADSNO() {
        return LOADSNO;
    }

    public void setLOADSNO(String LOADSNO) {
        this.LOADSNO = LOADSNO;
    }

    public String getSUBSIDYSNO() {
        return SUBSIDYSNO;
    }

    public void setSUBSIDYSNO(String SUBSIDYSNO) {
        this.SUBSIDYSNO = SUBSIDYSNO;
    }

    public String getSUBSYSCODE() {
        return SUBSYSCODE;
    }

    public void setSUBSYSCODE(String SUBSYSCODE) {
        this.SUBSYSCODE = SUBSYSCODE;
    }

    public String getCARDSTATUS() {
        return CARDSTATUS;
    }

    public void setCARDSTATUS(String CARDSTATUS) {
        this.CARDSTATUS = CARDSTATUS;
    }

    public String getTERMSNO() {
        return TERMSNO;
    }

    public void setTERMSNO(String TERMSNO) {
        this.TERMSNO = TERMSNO;
    }

    public String getPASSWORD() {
        return PASSWORD;
    }

    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getCERTNO() {
        return CERTNO;
    }

    public void setCERTNO(String CERTNO) {
        this.CERTNO = CERTNO;
    }

    public String getCARDID() {
        return CARDID;
    }

    public void setCARDID(String CARDID) {
        this.CARDID = CARDID;
    }

    public String getCERTTYPE() {
        return CERTTYPE;
    }

    public void setCERTTYPE(String CERTTYPE) {
        this.CERTTYPE = CERTTYPE;
    }

    public String getSINGLELIMIT() {
        return SINGLELIMIT;
    }

    public void setSINGLELIMIT(String SINGLELIMIT) {
        this.SINGLELIMIT = SINGLELIMIT;
    }

    public String getTOTALLIMIT() {
        return TOTALLIMIT;
    }

    public void setTOTALLIMIT(String TOTALLIMIT) {
        this.TOTALLIMIT = TOTALLIMIT;
    }

    public String getBANLANCE() {
        return BANLANCE;
    }

    public void setBANLANCE(String BANLANCE) {
        this.BANLANCE = BANLANCE;
    }

    public String getTRANDATE() {
        return TRANDATE;
    }

    public void setTRANDATE(String TRANDATE) {
        this.TRANDATE = TRANDATE;
    }

    public String getTRANTIME() {
        return TRANTIME;
    }

    public void setTRANTIME(String TRANTIME) {
        this.TRANTIME = TRANTIME;
    }

    public String getL2ORGNO() {
        return L2ORGNO;
    }

    public void setL2ORGNO(String L2ORGNO) {
        this.L2ORGNO = L2ORGNO;
    }

    public String getL3ORGNO() {
        return L3ORGNO;
    }

    public void setL3ORGNO(String L3ORGNO) {
        this.L3ORGNO = L3ORGNO;
    }
}
