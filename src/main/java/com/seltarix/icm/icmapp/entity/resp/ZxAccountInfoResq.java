/*
 * Merchant account reply bean. It holds the return code and message, then merchant, contact, bank,
 * fee, settlement, balance and city fields, all fourteen as plain strings with matching getters
 * and setters.
 */
package com.seltarix.icm.icmapp.entity.resp;

public class ZxAccountInfoResq {

    /**
     * RETCODE and RETMSG carry the reply status, and nothing here checks them before the other
     * fields are read.
     */
    private String RETCODE;
    private String RETMSG;
    private String MERCHANTNO;
    private String MERCHANTNAME;
    private String MASTERNAME; //联系人
    private String TELEPHONE; //联系电话
    private String MERCHANTBANKNAME; // 商户开户行
    private String MERCHANTBANKACCT; // 商户银行账号
    /**
     * Fee rate stays text, so any arithmetic on it needs parsing by the caller.
     */
    private String MNGMFEERATE; // 手续费率
    private String SETTLEMENTDAYS; // 结算周期 T+?
    private String DESCRIPTION; // 备注
    /**
     * Balance is also text, and this class does no rounding or parsing.
     */
    private String BALANCE; // 账户余额
    private String ORGID; //城市编号
    private String ORGNAME; //城市名称

    /**
     * Getters return the stored reference, so an unset field reads as null.
     */
    public String getRETCODE() {
        return RETCODE;
    }

    public void setRETCODE(String rETCODE) {
        RETCODE = rETCODE;
    }

    public String getRETMSG() {
        return RETMSG;
    }

    public void setRETMSG(String rETMSG) {
        RETMSG = rETMSG;
    }

    public String getMERCHANTNO() {
        return MERCHANTNO;
    }

    public void setMERCHANTNO(String mERCHANTNO) {
        MERCHANTNO = mERCHANTNO;
    }

    public String getMERCHANTNAME() {
        return MERCHANTNAME;
    }

    public void setMERCHANTNAME(String mERCHANTNAME) {
        MERCHANTNAME = mERCHANTNAME;
    }

    public String getMASTERNAME() {
        return MASTERNAME;
    }

    public void setMASTERNAME(String mASTERNAME) {
        MASTERNAME = mASTERNAME;
    }

    public String getTELEPHONE() {
        return TELEPHONE;
    }

    public void setTELEPHONE(String tELEPHONE) {
        TELEPHONE = tELEPHONE;
    }

    public String getMERCHANTBANKNAME() {
        return MERCHANTBANKNAME;
    }

    public void setMERCHANTBANKNAME(String mERCHANTBANKNAME) {
        MERCHANTBANKNAME = mERCHANTBANKNAME;
    }

    public String getMERCHANTBANKACCT() {
        return MERCHANTBANKACCT;
    }

    /**
     * Account number is stored as given, so its full digits and any leading zeros are kept.
     */
    public void setMERCHANTBANKACCT(String mERCHANTBANKACCT) {
        MERCHANTBANKACCT = mERCHANTBANKACCT;
    }

    public String getMNGMFEERATE() {
        return MNGMFEERATE;
    }

    public void setMNGMFEERATE(String mNGMFEERATE) {
        MNGMFEERATE = mNGMFEERATE;
    }

    public String getSETTLEMENTDAYS() {
        return SETTLEMENTDAYS;
    }

    /**
     * Accepts any string, with no check that it is a day count.
     */
    public void setSETTLEMENTDAYS(String sETTLEMENTDAYS) {
        SETTLEMENTDAYS = sETTLEMENTDAYS;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String dESCRIPTION) {
        DESCRIPTION = dESCRIPTION;
    }

    public String getBALANCE() {
        return BALANCE;
    }

    /**
     * Stores the balance string unchanged, and an empty or null value is accepted.
     */
    public void setBALANCE(String bALANCE) {
        BALANCE = bALANCE;
    }

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String oRGID) {
        ORGID = oRGID;
    }

    public String getORGNAME() {
        return ORGNAME;
    }

    public void setORGNAME(String oRGNAME) {
        ORGNAME = oRGNAME;
    }
}
