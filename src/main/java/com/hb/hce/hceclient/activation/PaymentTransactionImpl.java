/*
 * Adapts a CardRecord and TransData into an HCEPaymentTransaction, wrapping the card in
 * PaymentCardImpl and copying amount, date and type; the currency is set from Locale.CHINA, which
 * gives CNY.
 */
package com.hb.hce.hceclient.activation;

import android.content.Context;

import com.hb.hce.bean.TransData;
import com.hb.hce.db.CardRecord;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.hceclient.HCEPaymentTransaction;
import com.hb.hce.util.Logger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * 交易实现
 */
public class PaymentTransactionImpl implements HCEPaymentTransaction {
    /** 卡 */
    private HCEPaymentCard    card     = null;
    /** 金额 */
    private BigDecimal amount   = null;
    /** 币种 */
    private Currency   currency = null;
    /** 日期 */
    private Date       date     = null;
    /** 消费类型 */
    private String     type     = null;

    public PaymentTransactionImpl(Context context, CardRecord cardRecord, TransData transData) {
        // A null record or null transData leaves the matching fields null rather than failing.
        if (cardRecord != null) {
            this.card = new PaymentCardImpl(cardRecord);
        }
        if (transData != null) {
            try {
                // A failure here is only logged; since amount is assigned first, an exception from
                // the BigDecimal constructor leaves all four transaction fields null.
                this.amount = new BigDecimal(transData.getTransAmount());
                this.currency = Currency.getInstance(Locale.CHINA);
                this.date = transData.getTransDate();
                this.type = transData.getTransType();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }
}
