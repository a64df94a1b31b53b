/*
 * Holds one set of card application data items as strings, one private field per item, each with a
 * getter and setter that read or overwrite it directly. No field is parsed, checked or derived
 * from another. The FCI values, dates and track data stay in whatever encoding the caller
 * supplies, and any item never set reads back as null. Each getter and setter repeats its field's
 * name exactly, so renaming a field means renaming both accessors with it.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class olCardResponse {
    private String OLAPPNAME;                //app名字

    /**
     * Both FCI values are opaque strings here; this class neither builds nor splits them.
     */
    private String OLPPSE_FCI;               //PPSE
    private String OLPAYMENT_FCI;            //Payment

    private String OLPAN_SEQUENCENUMBER;     //卡片序列号
    private String OLCARDHOLDERNAME;         //持卡人姓名

    /**
     * Expiry and effective dates are separate strings with no format or ordering check between
     * them.
     */
    private String OLAPPLICATIONEXPIRYDATE;  //卡片失效日期
    private String OLAPPLICATIONEFFECTIVEDATA; //卡片生效日期

    private String OLAIP;                         //应用交换文件

    /**
     * This field alone lacks the OL prefix its neighbours share, and its accessors keep that exact
     * spelling.
     */
    private String LTRACK2_EQUIVALENTDATA;        //卡数据

    private String OLAPPLICATIONLABLE;           //应用标签
    private String OLAPPLICATIONUSAGECONTROL;   //应用应用控制
    /**
     * Stored as given; nothing here checks its length or characters.
     */
    private String OLISSUERCOUNTRYCODE;
    private String OLCARDPRODUCTINFORMATION;            //产品数据
    /**
     * Issuer data is kept as a single string; nothing here splits or decodes it.
     */
    private String OLISSUERDATA;            //发卡行数据

    public String getOLAPPNAME() {
        return OLAPPNAME;
    }

    public void setOLAPPNAME(String OLAPPNAME) {
        this.OLAPPNAME = OLAPPNAME;
    }

    public String getOLPPSE_FCI() {
        return OLPPSE_FCI;
    }

    public void setOLPPSE_FCI(String OLPPSE_FCI) {
        this.OLPPSE_FCI = OLPPSE_FCI;
    }

    public String getOLPAYMENT_FCI() {
        return OLPAYMENT_FCI;
    }

    public void setOLPAYMENT_FCI(String OLPAYMENT_FCI) {
        this.OLPAYMENT_FCI = OLPAYMENT_FCI;
    }

    public String getOLPAN_SEQUENCENUMBER() {
        return OLPAN_SEQUENCENUMBER;
    }

    public void setOLPAN_SEQUENCENUMBER(String OLPAN_SEQUENCENUMBER) {
        this.OLPAN_SEQUENCENUMBER = OLPAN_SEQUENCENUMBER;
    }

    public String getOLCARDHOLDERNAME() {
        return OLCARDHOLDERNAME;
    }

    public void setOLCARDHOLDERNAME(String OLCARDHOLDERNAME) {
        this.OLCARDHOLDERNAME = OLCARDHOLDERNAME;
    }

    public String getOLAPPLICATIONEXPIRYDATE() {
        return OLAPPLICATIONEXPIRYDATE;
    }

    public void setOLAPPLICATIONEXPIRYDATE(String OLAPPLICATIONEXPIRYDATE) {
        this.OLAPPLICATIONEXPIRYDATE = OLAPPLICATIONEXPIRYDATE;
    }

    public String getOLAPPLICATIONEFFECTIVEDATA() {
        return OLAPPLICATIONEFFECTIVEDATA;
    }

    public void setOLAPPLICATIONEFFECTIVEDATA(String OLAPPLICATIONEFFECTIVEDATA) {
        this.OLAPPLICATIONEFFECTIVEDATA = OLAPPLICATIONEFFECTIVEDATA;
    }

    public String getOLAIP() {
        return OLAIP;
    }

    public void setOLAIP(String OLAIP) {
        this.OLAIP = OLAIP;
    }

    public String getLTRACK2_EQUIVALENTDATA() {
        return LTRACK2_EQUIVALENTDATA;
    }

    public void setLTRACK2_EQUIVALENTDATA(String LTRACK2_EQUIVALENTDATA) {
        // Like every setter here, this stores the argument unchanged, so null or an empty string
        // is accepted and read back as is.
        this.LTRACK2_EQUIVALENTDATA = LTRACK2_EQUIVALENTDATA;
    }

    public String getOLAPPLICATIONLABLE() {
        return OLAPPLICATIONLABLE;
    }

    public void setOLAPPLICATIONLABLE(String OLAPPLICATIONLABLE) {
        this.OLAPPLICATIONLABLE = OLAPPLICATIONLABLE;
    }

    public String getOLAPPLICATIONUSAGECONTROL() {
        return OLAPPLICATIONUSAGECONTROL;
    }

    public void setOLAPPLICATIONUSAGECONTROL(String OLAPPLICATIONUSAGECONTROL) {
        this.OLAPPLICATIONUSAGECONTROL = OLAPPLICATIONUSAGECONTROL;
    }

    public String getOLISSUERCOUNTRYCODE() {
        return OLISSUERCOUNTRYCODE;
    }

    public void setOLISSUERCOUNTRYCODE(String OLISSUERCOUNTRYCODE) {
        this.OLISSUERCOUNTRYCODE = OLISSUERCOUNTRYCODE;
    }

    public String getOLCARDPRODUCTINFORMATION() {
        return OLCARDPRODUCTINFORMATION;
    }

    public void setOLCARDPRODUCTINFORMATION(String OLCARDPRODUCTINFORMATION) {
        this.OLCARDPRODUCTINFORMATION = OLCARDPRODUCTINFORMATION;
    }

    public String getOLISSUERDATA() {
        return OLISSUERDATA;
    }

    public void setOLISSUERDATA(String OLISSUERDATA) {
        this.OLISSUERDATA = OLISSUERDATA;
    }
}
