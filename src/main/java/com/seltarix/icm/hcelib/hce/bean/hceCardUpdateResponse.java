/*
 * Holds three strings behind plain getters and setters; unset fields read as null.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class hceCardUpdateResponse {
    private String CloudNo;//后台cloudNo
    private String STATUS;//状态
    private String validDate;//卡有效期

    public String getCloudNo() {
        return CloudNo;
    }

    public void setCloudNo(String cloudNo) {
        // Java names are case-sensitive, so cloudNo is the parameter and CloudNo the field, and no
        // this is needed.
        CloudNo = cloudNo;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }
}
