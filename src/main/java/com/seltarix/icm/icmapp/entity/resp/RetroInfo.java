/*
 * Serializable bean for one load record, kept in the list inside QCRetroInquiryRsp. Every field,
 * amounts and time included, is a string, and nothing here parses or checks it.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.io.Serializable;

/*
 * 圈存记录信息
 */
public class RetroInfo implements Serializable {

    /**
     * 圈存记录信息
     */
    private static final long serialVersionUID = -6878324175880667932L;

    /**
     * subName, code and loadNo pass through unchanged, and no format is enforced on them.
     */
    private String subName;
    private String code;
    private String loadNo;
    private String addAmount;//圈存本金
    private String newCtrlsNO;//网点上行流水号
    private String buildDate;//时间

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLoadNo() {
        return loadNo;
    }

    public void setLoadNo(String loadNo) {
        this.loadNo = loadNo;
    }

    /**
     * Returns the amount as the raw string it was set with, so callers convert it if they need a
     * number.
     */
    public String getAddAmount() {
        return addAmount;
    }

    public void setAddAmount(String addAmount) {
        this.addAmount = addAmount;
    }

    public String getNewCtrlsNO() {
        return newCtrlsNO;
    }

    public void setNewCtrlsNO(String newCtrlsNO) {
        this.newCtrlsNO = newCtrlsNO;
    }

    public String getBuildDate() {
        return buildDate;
    }

    /**
     * Stores the time string as given, and no date format is checked here.
     */
    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }
}
