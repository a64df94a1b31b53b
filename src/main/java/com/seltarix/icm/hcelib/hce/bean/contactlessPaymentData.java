/*
 * Carries a card's contactless payment profile as strings: FCI templates, PAN and its sequence
 * number, cardholder name, dates, country code, label, usage control, AIP, issuer data, track 2
 * equivalent data, AID and card product information. Every value is kept exactly as set, with no
 * parsing, so formats such as hex or date layouts are fixed by the code that fills or reads it.
 * CP_MPP nests this object next to the card risk management data.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class contactlessPaymentData {
    /**
     * PPSE_FCI
     */
    private String PPSE_FCI;

    /**
     * Payment_FCI
     */
    private String Payment_FCI;

    /**
     * Primary Account Number (PAN)
     */
    private String PAN;

    /**
     * PAN Sequence Number
     */
    private String PAN_SequenceNumber;

    /**
     * Cardholder Name
     */
    private String cardholderName;

    /**
     * Application Expiry Date
     */
    private String applicationExpiryDate;

    /**
     * Issuer Country Code
     */
    private String issuerCountryCode;

    /**
     * Application Label
     */
    private String applicationLabel;

    /**
     * Application Effective Date
     */
    private String applicationEffectiveDate;

    /**
     * Application Usage Control
     */
    private String applicationUsageControl;

    /**
     * Application Interchange Profile
     */
    private String AIP;

    /**
     * Issuer Data
     */
    private String issuerData;

    /**
     * Track 2 Equivalent Data
     */
    private String track2_equivalentData;

    /**
     * AID
     */
    private String AID;

    public String getAID() {
        return AID;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }

    public String getPPSE_FCI() {
        return PPSE_FCI;
    }

    public void setPPSE_FCI(String PPSE_FCI) {
        this.PPSE_FCI = PPSE_FCI;
    }

    public String getPayment_FCI() {
        return Payment_FCI;
    }

    /**
     * The parameter name differs from the field only in case, so the plain assignment reaches the
     * field without this; renaming the parameter to Payment_FCI would make it assign to itself.
     */
    public void setPayment_FCI(String payment_FCI) {
        Payment_FCI = payment_FCI;
    }

    /**
     * Returns the full PAN string as stored; no masking is applied here, so callers that print
     * this value see the full number.
     */
    public String getPAN() {
        return PAN;
    }

    public void setPAN(String PAN) {
        this.PAN = PAN;
    }

    public String getPAN_SequenceNumber() {
        return PAN_SequenceNumber;
    }

    public void setPAN_SequenceNumber(String PAN_SequenceNumber) {
        this.PAN_SequenceNumber = PAN_SequenceNumber;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    /**
     * Effective and expiry dates are strings, so any ordering check between them must parse them
     * first; none is done here.
     */
    public String getApplicationExpiryDate() {
        return applicationExpiryDate;
    }

    public void setApplicationExpiryDate(String applicationExpiryDate) {
        this.applicationExpiryDate = applicationExpiryDate;
    }

    public String getApplicationEffectiveDate() {
        return applicationEffectiveDate;
    }

    public void setApplicationEffectiveDate(String applicationEffectiveDate) {
        this.applicationEffectiveDate = applicationEffectiveDate;
    }

    /**
     * The AIP is held as a string, not bits, so any flag test on it needs the caller to convert it
     * first.
     */
    public String getAIP() {
        return AIP;
    }

    public void setAIP(String AIP) {
        this.AIP = AIP;
    }

    /**
     * Track 2 equivalent data is stored apart from the PAN and expiry date, so nothing keeps the
     * three consistent if one is changed.
     */
    public String getTrack2_equivalentData() {
        return track2_equivalentData;
    }

    public void setTrack2_equivalentData(String track2_equivalentData) {
        this.track2_equivalentData = track2_equivalentData;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getApplicationUsageControl() {
        return applicationUsageControl;
    }

    public void setApplicationUsageControl(String applicationUsageControl) {
        this.applicationUsageControl = applicationUsageControl;
    }

    public String getIssuerCountryCode() {
        return issuerCountryCode;
    }

    public void setIssuerCountryCode(String issuerCountryCode) {
        this.issuerCountryCode = issuerCountryCode;
    }

    /**
     * cardProductInformation is declared after its accessors, near the end of the class; Java
     * allows this, and it is an ordinary instance field like the rest.
     */
    public String getCardProductInformation() {
        return cardProductInformation;
    }

    public void setCardProductInformation(String cardProductInformation) {
        this.cardProductInformation = cardProductInformation;
    }

    /**
     * Card Product Information
     */
    private String cardProductInformation;

    public String getIssuerData() {
        return issuerData;
    }

    public void setIssuerData(String issuerData) {
        this.issuerData = issuerData;
    }
}
