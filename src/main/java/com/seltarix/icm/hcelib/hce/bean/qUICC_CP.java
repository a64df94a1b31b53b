/*
 * Holds an identifier string, two Boolean flags, and CP_MPP and CP_BL objects, each behind a plain
 * getter and setter.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * @describe HCE 银联  返回的qUICC_CP值
 */
public class qUICC_CP {

    private String DC_ID;
    /**
     * Boxed Boolean, so each flag can be true, false or null when never set; unboxing a null into
     * a boolean throws NullPointerException.
     */
    private Boolean CL_Supported;
    private Boolean RL_Supported;

    private CP_MPP  CP_MPP;
    private CP_BL CP_BL;

    public String getDC_ID() {
        return DC_ID;
    }

    public void setDC_ID(String DC_ID) {
        this.DC_ID = DC_ID;
    }

    public Boolean getCL_Supported() {
        return CL_Supported;
    }

    public void setCL_Supported(Boolean CL_Supported) {
        this.CL_Supported = CL_Supported;
    }

    public Boolean getRL_Supported() {
        return RL_Supported;
    }

    public void setRL_Supported(Boolean RL_Supported) {
        this.RL_Supported = RL_Supported;
    }

    /**
     * The fully qualified return type names the same class as the field's declared type, whose
     * simple name the field shares.
     */
    public com.seltarix.icm.hcelib.hce.bean.CP_MPP getCP_MPP() {
        return CP_MPP;
    }

    public void setCP_MPP(com.seltarix.icm.hcelib.hce.bean.CP_MPP CP_MPP) {
        this.CP_MPP = CP_MPP;
    }

    public com.seltarix.icm.hcelib.hce.bean.CP_BL getCP_BL() {
        return CP_BL;
    }

    public void setCP_BL(com.seltarix.icm.hcelib.hce.bean.CP_BL CP_BL) {
        this.CP_BL = CP_BL;
    }
}
