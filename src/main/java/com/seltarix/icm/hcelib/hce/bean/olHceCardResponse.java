/*
 * Holds the values returned for a downloaded card as six strings with plain accessors. No field is
 * validated, so the dates, the URL and the logo stay exactly as set, and unset fields read as
 * null.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * @describe HCE 银联在线卡下载后返回数据
 */
public class olHceCardResponse {

    private String cardPan;   //卡PAN
    private String tokenPan;  //token PAN
    /**
     * validDate and expiryDate are independent strings; no check keeps one before the other.
     */
    private String validDate;
    private String expiryDate;
    /**
     * The URL is a plain String, not parsed into a URL object, so a malformed value is accepted.
     */
    private String activationRequestURL;
    private String cardLogo;

    public String getCardPan() {
        return cardPan;
    }

    public void setCardPan(String cardPan) {
        this.cardPan = cardPan;
    }

    public String getTokenPan() {
        return tokenPan;
    }

    public void setTokenPan(String tokenPan) {
        this.tokenPan = tokenPan;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getActivationRequestURL() {
        return activationRequestURL;
    }

    public void setActivationRequestURL(String activationRequestURL) {
        this.activationRequestURL = activationRequestURL;
    }

    public String getCardLogo() {
        return cardLogo;
    }

    public void setCardLogo(String cardLogo) {
        this.cardLogo = cardLogo;
    }
}
