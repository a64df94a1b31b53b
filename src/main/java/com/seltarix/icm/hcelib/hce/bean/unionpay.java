/*
 * Holds two strings, issuerId and cloudPushId, with plain accessors and no checks; an unset value
 * reads as null.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class unionpay {
    private String issuerId;
    private String cloudPushId;

    public String getCloudPushId() {
        return cloudPushId;
    }

    public void setCloudPushId(String cloudPushId) {
        this.cloudPushId = cloudPushId;
    }

    public String getIssuerId() {
        return issuerId;
    }

    public void setIssuerId(String issuerId) {
        this.issuerId = issuerId;
    }
}
