/*
 * Holds a qUICC_CP object and four strings: activationProofURL, tokenPan, profileVersion and
 * lukURL, each behind plain accessors. The two URLs and the version are unparsed strings, so
 * nothing here checks their form.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * @describe HCE 银联  返回的unionpayCardProfile值
 */
public class unionpayCardProfile {

    private qUICC_CP qUICC_CP;
    private String activationProofURL;
    private String tokenPan;
    private String profileVersion;
    private String lukURL;

    public String getTokenPan() {
        return tokenPan;
    }

    public void setTokenPan(String tokenPan) {
        this.tokenPan = tokenPan;
    }

    public String getActivationProofURL() {
        return activationProofURL;
    }

    public void setActivationProofURL(String activationProofURL) {
        this.activationProofURL = activationProofURL;
    }

    public String getLukURL() {
        return lukURL;
    }

    public void setLukURL(String lukURL) {
        this.lukURL = lukURL;
    }

    public String getProfileVersion() {
        return profileVersion;
    }

    public void setProfileVersion(String profileVersion) {
        this.profileVersion = profileVersion;
    }

    /**
     * The field shares its name with its type, and the accessors spell the type fully qualified;
     * both refer to the qUICC_CP class in this package.
     */
    public com.seltarix.icm.hcelib.hce.bean.qUICC_CP getqUICC_CP() {
        return qUICC_CP;
    }

    public void setqUICC_CP(com.seltarix.icm.hcelib.hce.bean.qUICC_CP qUICC_CP) {
        this.qUICC_CP = qUICC_CP;
    }
}
