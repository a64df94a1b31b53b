/*
 * Holds a response code and reason, a cloud number, an hceCardResponse and a list of Key entries,
 * each with plain accessors. It matches personalDataBoth without the unionpayCardProfile field.
 */
package com.seltarix.icm.hcelib.hce.bean;

import java.util.List;

/**
 * @describe HCE 银联离线卡下载后返回数据
 */
public class personalDataWithOffLine {

    private String RESPCODE;
    private String RESPREASON;     //失败原因
    private String CLOUDNO;
    private hceCardResponse HCE_CARD_RESPONSE;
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

    public hceCardResponse getHCE_CARD_RESPONSE() {
        return HCE_CARD_RESPONSE;
    }

    public void setHCE_CARD_RESPONSE(hceCardResponse HCE_CARD_RESPONSE) {
        this.HCE_CARD_RESPONSE = HCE_CARD_RESPONSE;
    }

    public List<Key> getKEYS() {
        return KEYS;
    }

    public void setKEYS(List<Key> KEYS) {
        // The list is kept by reference, so later edits to the caller's list show up here.
        this.KEYS = KEYS;
    }

    public boolean isAllowTerminated() {
        return AllowTerminated;
    }

    public void setAllowTerminated(boolean allowTerminated) {
        AllowTerminated = allowTerminated;
    }
}
