/*
 * Carries the request for opening an account and querying its token, as plain strings set one by
 * one. It shares custName, idType, idNo, payAccount, mobileNo, customerId and orgId with
 * OpenAccountInfo, lacks the card fields, and adds acodeId and frontUrl. Being Serializable, a
 * filled instance can travel in an Intent extra or a Bundle.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

/**
 * 一账通开通与token查询的请求
 */
public class OpenAccountOneInfo implements Serializable {
    /**
     * Opaque id carried as given; nothing here parses or checks it.
     */
    private String acodeId;
    /**
     * Stored as any String; nothing checks that it is a well-formed URL.
     */
    private String frontUrl;
    private String custName;
    private String idType;
    private String idNo;
    private String payAccount;
    private String mobileNo;
    private String customerId;
    /**
     * Every field starts null and stays null until its setter runs; getters return values
     * unchanged.
     */
    private String orgId;

    public String getAcodeId() {
        return acodeId;
    }

    public void setAcodeId(String acodeId) {
        this.acodeId = acodeId;
    }

    public String getFrontUrl() {
        return frontUrl;
    }

    public void setFrontUrl(String frontUrl) {
        this.frontUrl = frontUrl;
    }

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
}
