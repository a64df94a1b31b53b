/*
 * Serializable view of a payment card that exposes only its card number; the nested enums name
 * card states, types, modes, readiness and schemes.
 */
package com.hb.hce.hceclient;

import java.io.Serializable;

public interface HCEPaymentCard extends Serializable {

	/**
	 * YikatongClient.hceCardStatusUpdate stores NORMAL for server status 0 and PAUSE for status 2
	 * or 4.
	 */
	public enum CardStatus {
		NORMAL,// 正常
		PAUSE,// 暂停服务
		LOCK_FOREVER,// 永久锁定
		CLOUD_CARD_REQUESTED,// 申请云卡状态
		ACTIVATE_CODE_REQUESTED,// 已经获取激活码
		CLOUD_CARD_ACTIVATED,
	}

	public enum CardType {
		PBOC_CREDIT, PBOC_DEBIT, VISA
	}

	public enum PaymentMode {
		CONTACTLESS_PAYMENT, REMOTE_PAYMENT
	}

	public enum PaymentReadinessState {
		READY, NOT_READY_PAYMENT_DISABLED, NOT_READY_CARD_EXPIRED, NOT_READY_NO_KEYTOKENS
	}

	public enum PaymentScheme {
		AMEX, CUP, MASTERCARD, VISA
	}

	public String getCardNumber();
}
