/*
 * Collects every field of an account-opening request as plain strings, so a screen can fill it
 * step by step and pass the whole object on. Implementing Serializable lets the instance go into
 * an Intent extra or a Bundle as one value. Seven of its fields (custName, idType, idNo,
 * payAccount, mobileNo, customerId, orgId) share names with OpenAccountOneInfo; the card fields
 * and the codes after them appear only here. No accessor transforms or checks its value.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

/**
 * 开立三类户的请求
 */
public class OpenAccountInfo implements Serializable {
    /**
     * No field has a default: anything not set stays null, and the getters return it as is.
     */
    private String custName;
    private String idType;
    /**
     * Kept as a String, so leading zeros and letters survive; nothing here checks length or
     * format.
     */
    private String idNo;
    private String cardType;
    private String cvn2;
    /**
     * Free text; the class imposes no date format on it.
     */
    private String expired;
    /**
     * Stored exactly as given, with no trimming or validation.
     */
    private String payAccount;
    private String mobileNo;
    private String custNo;
    private String coBankCode;
    /**
     * Opaque code string, passed through untouched; the bean defines no allowed values.
     */
    private String tradeType;
    private String customerId;
    private String orgId;
    /**
     * Name kept as it stands; like the other codes, its value is only carried, never interpreted
     * here.
     */
    private String subAccTp;
    /**
     * Set last in a typical fill, but the bean imposes no order: any setter may be called at any
     * time and the last write wins.
     */
    private String verifyCode;

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCvn2() {
        return cvn2;
    }

    public void setCvn2(String cvn2) {
        this.cvn2 = cvn2;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getCustNo() {
        return custNo;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }

    public String getCoBankCode() {
        return coBankCode;
    }

    public void setCoBankCode(String coBankCode) {
        this.coBankCode = coBankCode;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getSubAccTp() {
        return subAccTp;
    }

    public void setSubAccTp(String subAccTp) {
        this.subAccTp = subAccTp;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
