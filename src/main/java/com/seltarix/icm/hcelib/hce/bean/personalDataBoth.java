/*
 * Holds a download response with a response code and reason, a cloud number, a
 * unionpayCardProfile, an hceCardResponse and a list of Key entries. Its fields are the union of
 * those in personalDataWithOnLine and personalDataWithOffLine, each of which drops one of the two
 * card objects. All accessors store and return references without copying.
 */
package com.seltarix.icm.hcelib.hce.bean;

import java.util.List;

/**
 * @describe HCE 银联卡下载后返回数据----两种模式
 */
public class personalDataBoth {

    private String RESPCODE;
    private String RESPREASON;     //失败原因
    /**
     * The field shares its name with its type; Java keeps field and type names in separate
     * namespaces, so both resolve correctly.
     */
    private unionpayCardProfile unionpayCardProfile;
    private String CLOUDNO;
    private hceCardResponse HCE_CARD_RESPONSE;
    private List<Key> KEYS;

    /**
     * A primitive boolean, so an unset value reads as false rather than null, unlike every other
     * field here.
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
