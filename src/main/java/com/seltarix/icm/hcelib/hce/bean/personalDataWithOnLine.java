/*
 * Holds a response code and reason, a unionpayCardProfile, a cloud number and a list of Key
 * entries, each with plain accessors. It matches personalDataBoth without the HCE_CARD_RESPONSE
 * field.
 */
package com.seltarix.icm.hcelib.hce.bean;

import java.util.List;

/**
 * @describe HCE 银联在线卡下载后返回数据
 */
public class personalDataWithOnLine {

    private String RESPCODE;
    private String RESPREASON;     //失败原因
    private unionpayCardProfile unionpayCardProfile;
    private String CLOUDNO;
    private List<Key> KEYS;
    /**
     * Primitive boolean, so it defaults to false when never set, while the other fields default to
     * null.
     */
    private boolean AllowTerminated;

    public String getRESPCODE() {
        return RESPCODE;
    }

    public void setRESPCODE(String RESPCODE) {
        this.RESPCODE = RESPCODE;
    }

    public String getCLOUDNO() {
        return CLOUDNO;
    }

    public void setCLOUDNO(String CLOUDNO) {
        this.CLOUDNO = CLOUDNO;
    }

    public String getRESPREASON() {
        return RESPREASON;
    }

    public void setRESPREASON(String RESPREASON) {
        this.RESPREASON = RESPREASON;
    }

    public List<Key> getKEYS() {
        return KEYS;
    }

    public void setKEYS(List<Key> KEYS) {
        // The list is kept by reference, so later edits to the caller's list show up here.
        this.KEYS = KEYS;
    }

    public unionpayCardProfile getUnionpayCardProfile() {
        return unionpayCardProfile;
    }

    public void setUnionpayCardProfile(unionpayCardProfile unionpayCardProfile) {
        this.unionpayCardProfile = unionpayCardProfile;
    }

    public boolean isAllowTerminated() {
        return AllowTerminated;
    }

    public void setAllowTerminated(boolean allowTerminated) {
        AllowTerminated = allowTerminated;
    }
}
