/*
 * Adapts a CardRecord to HCEPaymentCard by copying its fields once at construction; only the token
 * PAN is exposed, through getCardNumber.
 */
package com.hb.hce.hceclient.activation;

import com.hb.hce.db.CardRecord;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.util.Logger;

/**
 * 支付卡实现
 */
public class PaymentCardImpl implements HCEPaymentCard {

    /** 卡号 */
    private String tokenPan   = null;
    /** 应用标识符 */
    private String applicationId = null;
    /** 卡名称 */
    private String cardName  = null;
    /** 有效期 */
    private String expiryDate = null;
    /** 卡类型 */
    private CardType cardType   = null;
    /** 卡状态 */
    private String cardStatus = null;
    /** 卡别名 */
    private String cardAlias  = null;

    /** 支付卡实现 */
    public PaymentCardImpl(CardRecord cardRecord) {
        // A null record, like the no-argument constructor, leaves every field null.
        if (cardRecord != null) {
            this.tokenPan = cardRecord.getTokenPan();
            this.applicationId = cardRecord.getAid();
            this.cardName = cardRecord.getAppLabel();
            this.expiryDate = cardRecord.getExpiryDate();
            try {
                // An unknown or null card type name makes valueOf throw, so the card falls back to
                // PBOC_DEBIT and the rest of the copy continues.
                this.cardType = CardType.valueOf(cardRecord.getCardType());
            } catch (Exception e) {
                Logger.logError(e);
                this.cardType = CardType.PBOC_DEBIT;
            }
            this.cardStatus = cardRecord.getStatus();
            this.cardAlias = cardRecord.getNickname();
        }
    }

    /** 支付卡实现 */
    public PaymentCardImpl() {
    }

    /**
     * Returns null for a card built from a null record or with no arguments.
     */
    @Override public String getCardNumber() {
        return this.tokenPan;
    }
}
