/*
 * Groups the contactless payment data and the card risk management data into one object, storing
 * and returning only the two references it is given.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class CP_MPP {
    /**
     * Contactless Payment Data
     */
    private contactlessPaymentData contactlessPaymentData;
    /**
     * cardRiskManagementData
     */
    private cardRiskManagementData cardRiskManagementData;

    public contactlessPaymentData getContactlessPaymentData() {
        return contactlessPaymentData;
    }

    public void setContactlessPaymentData(contactlessPaymentData contactlessPaymentData) {
        this.contactlessPaymentData = contactlessPaymentData;
    }

    /**
     * Both getters return null until the matching setter has run, since neither field is set at
     * construction.
     */
    public cardRiskManagementData getCardRiskManagementData() {
        return cardRiskManagementData;
    }

    public void setCardRiskManagementData(cardRiskManagementData cardRiskManagementData) {
        this.cardRiskManagementData = cardRiskManagementData;
    }
}
